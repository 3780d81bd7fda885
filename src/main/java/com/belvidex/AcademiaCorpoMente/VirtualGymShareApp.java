/*
 * Shows a list of ways to share a link message kept in shared preferences: SMS, WhatsApp, email,
 * copy to clipboard and a generic send action. onCreateView inflates the layout. importarAssets
 * then loads the preferences and finds the RecyclerView, and createShareOptions builds the option
 * list and attaches CustomAdapter to it. The adapter binds each ShareOption into a row. Its click
 * listener picks the action by comparing the row's label with the string resources, so each label
 * must be distinct.
 */
package com.belvidex.AcademiaCorpoMente;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class VirtualGymShareApp extends Fragment {
    View rootView;
    /**
     * shareLink is what the copy option puts on the clipboard, while shareLinkMsg is the text
     * placed in every intent; both are filled by createShareOptions.
     */
    String shareLink, shareLinkMsg;
    ArrayList<ShareOption> shareOptions;
    SharedPreferences prefs;
    RecyclerView recyclerViewShareOptions;

    /**
     * Must run after rootView is inflated, because the RecyclerView is looked up inside it, and
     * before createShareOptions, which reads prefs.
     */
    public void importarAssets(){
        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        recyclerViewShareOptions = (RecyclerView) rootView.findViewById(R.id.recyclerViewShareOptions);
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_app, container, false);
        importarAssets();

        setHasOptionsMenu(true);

        createShareOptions();

        return rootView;
    }

    private void createShareOptions() {
        // Missing keys give empty strings, so a share then sends empty text rather than failing.
        shareLink = prefs.getString("shareLink","");
        shareLinkMsg = prefs.getString("shareLinkMsg","");

        shareOptions = new ArrayList<ShareOption>();
        shareOptions.add(new ShareOption(R.drawable.sms_share_icon,getString(R.string.share_sms)));
        // The WhatsApp row is added only when its package is installed, so row positions shift;
        // the click handler matches on labels rather than positions, which keeps it correct either
        // way.
        boolean installed = appInstalledOrNot("com.whatsapp");
        if (installed) {
            shareOptions.add(new ShareOption(R.drawable.whatsapp_white,getString(R.string.share_whatsapp)));
        }
        shareOptions.add(new ShareOption(R.drawable.email_share_icon,getString(R.string.share_email)));
        shareOptions.add(new ShareOption(R.drawable.link_white,getString(R.string.share_copy)));
        shareOptions.add(new ShareOption(R.drawable.icon_more_white,getString(R.string.share_more)));


        CustomAdapter customAdapter = new CustomAdapter();
        recyclerViewShareOptions.setAdapter(customAdapter);
        recyclerViewShareOptions.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Reports whether the package manager can resolve the given package name: a lookup that
     * succeeds gives true, and NameNotFoundException gives false, e.g. "com.whatsapp" on a device
     * without it.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Caches the label and icon views of one share_app_item row so binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View vi;
        TextView textViewDesc;
        ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);

            vi = itemView;
            textViewDesc = (TextView)vi.findViewById(R.id.textViewDesc);
            imageView = (ImageView)vi.findViewById(R.id.imageView);
        }
    }

    class CustomAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_app_item, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The option is captured final so the click listener below can tell which row was
            // tapped.
            final ShareOption item = shareOptions.get(position);

            holder.imageView.setImageResource(item.imageResource);
            holder.textViewDesc.setText(item.descricao);
            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Labels are compared with freshly fetched string resources, so the
                        // dispatch follows whatever text those resources hold.
                        if (item.descricao.equals(getString(R.string.share_more))) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLinkMsg);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        } else if (item.descricao.equals(getString(R.string.share_sms))) {
                            // ACTION_VIEW on an "sms:" URI with an sms_body extra opens the
                            // messaging app with the message pre-filled and no recipient.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtra("sms_body", shareLinkMsg);
                            intent.setData(Uri.parse("sms:"));
                            startActivity(intent);
                        } else if (item.descricao.equals(getString(R.string.share_email))) {
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                            sendIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app)+"AcademiaCorpoMente");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLinkMsg);
                            // When no app handles mailto, the click does nothing and no exception
                            // reaches the outer catch.
                            if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(sendIntent);
                            }
                        } else if (item.descricao.equals(getString(R.string.share_copy))) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clipboard gets the bare link, not the longer message the other
                            // options send.
                            ClipData clip = ClipData.newPlainText("", shareLink);
                            assert clipboard != null;
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), "Text!", Toast.LENGTH_SHORT).show();
                            Toast.makeText(getActivity().getApplicationContext(),R.string.share_copy_done, Toast.LENGTH_SHORT).show();
                        } else if (item.descricao.equals(getString(R.string.share_whatsapp))) {
                            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                            whatsappIntent.setType("text/plain");
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareLinkMsg);
                            // A missing WhatsApp activity is caught here, so the failure toast
                            // below is not shown for this case.
                            try {
                                startActivity(whatsappIntent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    } catch (Exception e){
                        // Any other failure, for example no activity for the SMS or generic send
                        // intent, ends here with a short toast.
                        Toast.makeText(getActivity(), R.string.operation_not_performed_toast, Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return shareOptions.size();
        }
    }

    /**
     * Pairs a drawable id with its label; the label also serves as the key for the click dispatch.
     */
    class ShareOption {
        int imageResource;
        String descricao;

        ShareOption(int imageResource, String descricao) {
            this.imageResource = imageResource;
            this.descricao = descricao;
        }
    }

}
