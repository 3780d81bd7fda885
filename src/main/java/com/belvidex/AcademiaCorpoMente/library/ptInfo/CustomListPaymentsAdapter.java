/*
 * Shows a list of personal-training payment entries, each row getting a tinted background, a
 * status dot, a title built from state and date, an optional instructor photo and a transaction
 * line. The adapter keeps two lists: items, which the ListView draws, and allItems, a copy taken
 * once at construction that filter rebuilds items from. Row background colors are computed once
 * per list position and cached in arrayOfColor, so a position keeps its color on redraw. getView
 * reads the shared color fields and the two date formats, so rows depend on the order in which
 * positions are first drawn.
 */
package com.belvidex.AcademiaCorpoMente.library.ptInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.library.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "HardCodedStringLiteral"})
public class CustomListPaymentsAdapter extends BaseAdapter {

    // Same list object the caller passed in, not a copy, so filter clears and refills the caller's
    // list too.
    private List<PtPayment> items;
    private final Context context;
    // Snapshot of every entry at construction; entries added to the caller's list later are not
    // seen by filter.
    private List<PtPayment> allItems;
    // Format the server dates are parsed with; dateFormat2 is the day-first format they are shown
    // in.
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    // When true the transaction line shows the booking option text; when false it shows where the
    // payment moved from or to.
    Boolean sessoesSoltas;
    // Cache from 1-based list position to the "#..." color string already chosen for that row.
    private HashMap<Integer, String> arrayOfColor;
    int startValueColor = 90;
    int endValueColor = 50;
    // valueColor walks 90, 70, 50, 70, 90, ... in steps of sumValueColor; isUp holds the current
    // direction.
    int valueColor = startValueColor;
    int sumValueColor = 20;
    private boolean isUp = true;

    // The caller's list becomes items directly while allItems gets its own copy of the same
    // entries.
    public CustomListPaymentsAdapter(final Context context, final List<PtPayment> items, final Boolean sessoesSoltas) {
        this.context = context;
        this.items = items;
        this.sessoesSoltas = sessoesSoltas;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.arrayOfColor = new HashMap<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PtPayment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever filter reorders or removes entries.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final CustomListPaymentsAdapter.ViewHolder holder;
        View rowView = convertView;

        final PtPayment item = items.get(position);

        // Inflated without attaching to parent; the ViewHolder is stored as the tag so recycled
        // rows skip the findViewById calls.
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_payments, parent, false);

            holder = new CustomListPaymentsAdapter.ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (CustomListPaymentsAdapter.ViewHolder) rowView.getTag();
        }

        final String hexaColorParse;
        // 1-based so the first row can be told apart: position 1 never moves valueColor.
        final int posicaoListView = position + 1;

        // Row background alpha swings between startValueColor and endValueColor; each row's color is cached
        if (!arrayOfColor.containsKey(posicaoListView)) {
            // Reaching either bound flips direction before stepping; traced from 90: row 1 keeps
            // 90 (flip to down, no step), row 2 gets 70, row 3 gets 50, row 4 flips up and gets
            // 70, row 5 gets 90, row 6 flips down and gets 70.
            if (valueColor == startValueColor) {
                isUp = false;
            } else if (valueColor == endValueColor) {
                isUp = true;
            }

            if (isUp && posicaoListView != 1) {
                valueColor += sumValueColor;
            } else if (!isUp && posicaoListView != 1 ) {
                valueColor -= sumValueColor;
            }

            // Percentage to a 0-255 byte: 90 gives 229.5, rounded to 230, hex "e6"; 70 gives 179,
            // "b3"; 50 gives 128, "80", so the hex part is always two digits.
            final float floatColor = (float) (valueColor / 100.0 * 255.0);

            final int decimalColor = Math.round(floatColor);
            final String hexaColor = Integer.toHexString(decimalColor);

            final String colorStr = context.getResources().getString(R.string.gymColor);
            // The computed byte is placed in front of the gymColor resource string to form the
            // full color passed to Color.parseColor.
            hexaColorParse = ("#" + hexaColor + colorStr).toUpperCase();

            rowView.setBackgroundColor(Color.parseColor(hexaColorParse));
            arrayOfColor.put(posicaoListView, hexaColorParse);

        } else {
            final String value = arrayOfColor.get(posicaoListView);
            rowView.setBackgroundColor(Color.parseColor(value));
        }

        // setBackground exists from Jelly Bean on; older devices use setBackgroundDrawable with
        // the same circle.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Reserved entries get the confirm color, inactivated ones the cancel color and every
            // other state the past color.
            if (item.estado.equals(context.getString(R.string.reserved))) {
                holder.viewStateColor.setBackground(drawCircle(context.getResources().getColor(R.color.confirmStatus)));
            } else if (item.estado.equals(context.getString(R.string.inativated))) {
                holder.viewStateColor.setBackground(drawCircle(context.getResources().getColor(R.color.cancelStatus)));
            } else {
                holder.viewStateColor.setBackground(drawCircle(context.getResources().getColor(R.color.pastStatus)));
            }
        } else {
            if (item.estado.equals(context.getString(R.string.reserved))) {
                holder.viewStateColor.setBackgroundDrawable(drawCircle(context.getResources().getColor(R.color.confirmStatus)));
            } else if (item.estado.equals(context.getString(R.string.inativated))) {
                holder.viewStateColor.setBackgroundDrawable(drawCircle(context.getResources().getColor(R.color.cancelStatus)));
            } else {
                holder.viewStateColor.setBackgroundDrawable(drawCircle(context.getResources().getColor(R.color.pastStatus)));
            }
        }

        // Title starts with the state and later gets a label plus the inactivation or session date
        // when one is known.
        final StringBuilder title = new StringBuilder();
        title.append(item.estado).append(" ");
        // Duration is shown with a trailing apostrophe; INVISIBLE keeps its space so the row
        // layout does not shift.
        if (item.duracao != null) {
            holder.textViewDuration.setVisibility(View.VISIBLE);
            holder.textViewDuration.setText(item.duracao + "'");
        } else {
            holder.textViewDuration.setText("");
            holder.textViewDuration.setVisibility(View.INVISIBLE);
        }


        // A positive instructor id loads that employee's photo, resized to 50 by 50 and cropped
        // round, with a default picture while loading.
        if (item.idProfSessao > 0) {
            holder.imageViewProf.setVisibility(View.VISIBLE);
            final String idProf = String.valueOf(item.idProfSessao);
            Picasso.get()
                    .load("https://media.gymapp.example/images/users/employees/" + idProf + ".jpg")
                    .resize(50, 50)
                    .placeholder(R.drawable.userphoto)
                    .transform(new CircleTransform())
                    .into(holder.imageViewProf);
        } else {
            holder.imageViewProf.setVisibility(View.INVISIBLE);
        }

        // Three cases: a real inactivation date wins; the text "null" falls back to the session
        // date; a Java null clears date and instructor fields.
        if (item.dataInativacao != null) {
            if (!item.dataInativacao.equals("null")) {
                holder.textViewDate.setVisibility(View.VISIBLE);
                holder.linearLayoutMidInfo.setVisibility(View.GONE);
                title.append(context.getString(R.string.list_payments_a)).append("\n");

                try {
                    // Converts the yyyy-MM-dd HH:mm server value to dd-MM-yyyy HH:mm; if parsing
                    // fails the raw string is shown unchanged.
                    final String dateFormated = dateFormat2.format(dateFormat.parse(item.dataInativacao));
                    holder.textViewDate.setText(context.getString(R.string.inativation_date_label) + " " + dateFormated);
                    title.append(dateFormated);
                } catch (ParseException e) {
                    holder.textViewDate.setText(context.getString(R.string.inativation_date_label) + " " + item.dataInativacao);
                    title.append(item.dataInativacao);
                }

            } else {
                assert item.dataSessao != null;
                // A session date of the text "null" hides the middle block and clears its texts,
                // since the row is recycled and may hold old values.
                if (!item.dataSessao.equals("null")) {
                    holder.linearLayoutMidInfo.setVisibility(View.VISIBLE);
                    title.append(context.getString(R.string.list_payments_a)).append("\n");
                    holder.textViewProfessor.setText(context.getString(R.string.label_professor) + " " + item.profSessao);
                    try {
                        final String dateFormated = dateFormat2.format(dateFormat.parse(item.dataSessao));
                        holder.textViewDate.setText(context.getString(R.string.session_date_label) + " " + dateFormated);
                        title.append(dateFormated);
                    } catch (ParseException e) {
                        holder.textViewDate.setText(context.getString(R.string.session_date_label) + " " + item.dataSessao);
                        title.append(item.dataSessao);

                    }
                } else {
                    holder.linearLayoutMidInfo.setVisibility(View.GONE);
                    holder.textViewDate.setText("");
                    holder.textViewProfessor.setText("");
                }
            }
        } else {
            holder.linearLayoutMidInfo.setVisibility(View.GONE);
            holder.textViewDate.setText("");
            holder.textViewProfessor.setText("");
        }

        // Runs after the branches above, so an id of 0 replaces any instructor name set there with
        // the fixed label.
        if (item.idProfSessao == 0) {
            holder.textViewProfessor.setText(R.string.pt_info_1);
        }

        // The date view is hidden for every row at this point; the date reaches the user only
        // through the title built above.
        holder.textViewDate.setVisibility(View.GONE);
        holder.textViewState.setText(title.toString());
        // Only reserved entries show an origin: an assigning employee number of 0 means the kiosk
        // label, any other number the manual label.
        if (item.estado.equals(context.getString(R.string.reserved))) {
            if (item.numFuncionarioAtribuidorSessao == 0) {
                holder.textViewOrigin.setText(R.string.origin_quiosque_label);
            } else {
                holder.textViewOrigin.setText(R.string.origin_manual_label);
            }
        } else {
            holder.textViewOrigin.setText("");
        }


        // Every branch sets the text so a recycled row never keeps the previous entry's
        // transaction line.
        if (sessoesSoltas) {
            if (item.descricaoOpcaoReserva != null) {
                holder.textViewTransation.setText(item.descricaoOpcaoReserva);
            } else {
                holder.textViewTransation.setText(R.string.no_payment_label);
            }
        } else {
            // A received-from period is checked before a sent-to period, so an entry with both
            // shows only the first.
            if (item.previousPeriod != null) {
                holder.textViewTransation.setText(context.getString(R.string.payment_received_from_label) + " " + item.previousPeriod);
            } else if (item.sentTo != null) {
                holder.textViewTransation.setText(context.getString(R.string.payment_sent_to_label) + " " + item.sentTo);
            } else {
                holder.textViewTransation.setText(R.string.payment_in_original_period);
            }
        }

        return rowView;
    }

    // Flags select which states to keep; all three true copies allItems in order, and all three
    // false leaves the list empty.
    public void filter(final Boolean fitroReservado, final Boolean fitroNReservado, final Boolean fitroInativo) {
        items.clear();
        if (fitroReservado && fitroNReservado && fitroInativo) {
            items.addAll(allItems);
        } else {
            // Each entry is checked against every selected state string, keeping the allItems
            // order within the result.
            for (PtPayment ptPayment : allItems) {
                if (fitroReservado) {
                    if (ptPayment.estado.equals(context.getString(R.string.reserved))) {
                        items.add(ptPayment);
                    }
                }
                if (fitroNReservado) {
                    if (ptPayment.estado.equals(context.getString(R.string.not_reserved))) {
                        items.add(ptPayment);
                    }
                }
                if (fitroInativo) {
                    if (ptPayment.estado.equals(context.getString(R.string.inativated))) {
                        items.add(ptPayment);
                    }
                }
            }
        }
        // Makes the ListView call getCount and getView again for the new contents.
        notifyDataSetChanged();
    }

    // Holds the row's child views, found once when the row is inflated.
    public static class ViewHolder {
        private TextView  textViewState, textViewDuration, textViewDate, textViewOrigin, textViewTransation, textViewProfessor;
        private View viewStateColor;
        private ImageView imageViewProf;
        private LinearLayout linearLayoutMidInfo;
        private LinearLayout linearLayoutProfessor;

        ViewHolder(final View view) {
            textViewState = view.findViewById(R.id.textViewState);
            textViewDuration = view.findViewById(R.id.textViewDuration);
            textViewDate = view.findViewById(R.id.textViewDate);
            textViewOrigin = view.findViewById(R.id.textViewOrigin);
            textViewTransation = view.findViewById(R.id.textViewTransation);
            textViewProfessor = view.findViewById(R.id.textViewProfessor);
            viewStateColor = view.findViewById(R.id.viewStateColor);
            imageViewProf = view.findViewById(R.id.imageViewProf);
            linearLayoutMidInfo = view.findViewById(R.id.linearLayoutMidInfo);
            linearLayoutProfessor = view.findViewById(R.id.linearLayoutProfessor);
        }

    }

    // Intrinsic size of 25 by 25 sets the dot's size when the view wraps its content.
    private static ShapeDrawable drawCircle(final int color) {
        final ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.setIntrinsicHeight(25);
        oval.setIntrinsicWidth(25);
        oval.getPaint().setColor(color);
        oval.getPaint().setColor(color);
        return oval;
    }
}
