/*
 * Shows the main menu as a grid of square tiles and returns the chosen section title to the
 * activity that started it. onCreate reads notification counts, plan details and the member number
 * from shared preferences and intent extras, fills the header, and starts a background download of
 * the member photo. It then builds arrayButtons from MenuTitles.menuToShow and calls
 * configureGridLayout, which inflates one tile per entry. A tile click maps its uppercase label
 * back to a title and passes it to callOnActivityResult. ImageSaver writes and reads the photo
 * file in a users folder on external storage, and DownloadFilesTask fills the shared
 * getImageOfUser field before showing a round copy.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * This class contains the implementation of main menu
 *
 *
 */
public class VirtualGymMenu extends AppCompatActivity {
    //mainGridLayout ==> Grid view
    //menuToShow ==> Array of sections to show in main menu
    //linearLayoutNotifications ==> Linear layout with red background to show the number of last notifications
    //numNotificacoes ==> Number of notifications
    //labelNumberOfNotifications ==> Text view with number of last notifications
    private TextView nomeGestorCliente;
    /**
     * Tile titles in display order. onCreate fills it from MenuTitles.menuToShow and
     * configureGridLayout reads it, so it must be set before that call.
     */
    public ArrayList<String> arrayButtons;
    /**
     * Decoded member photo. DownloadFilesTask.doInBackground writes it on a worker thread and
     * onPostExecute reads it on the main thread; it stays null when the download or the decode
     * gives no image.
     */
    private Bitmap getImageOfUser;
    private ImageView photo;
    /**
     * Member number from preferences, "" when absent; DownloadFilesTask uses it to name the photo
     * file it requests.
     */
    private String numSocio;
    private TextView codigo, dataFinalPlanoTreino, numeroNot;
    private LinearLayout linearLayoutCamposMenu, linearLayoutCodigo, linearLayoutNotifications;
    private TextView labelNumberOfNotifications;
    // variables corresponding with training plan data
    private String tipoPlanoTreino, nomePlano, dataFinalizacaoPlano, esquema, numNotificacoes, numQuestionarios;

    /**
     * This function iterates over an array to create a layout that contains an icon of a section and your name
     * Build the main menu (sections)
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait while tablets keep rotation; onResume repeats the same
        // check so the lock is reapplied whenever the screen comes back.
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Force portrait
        }
        this.setContentView(R.layout.menu); // View of building’s class
        getSupportActionBar().hide();
        // The two counts are stored as strings that default to "0"; configureGridLayout compares
        // them with "0" to decide whether each badge is shown.
        SharedPreferences preferences = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numNotificacoes = (preferences.getString("numNotificacoes", "0"));
        numQuestionarios = (preferences.getString("numInquiries", "0"));
        // The survey dialog opens only when the flag is 1 and both ids are stored; because
        // contains is checked first, the -1 defaults are not reached here.
        if (preferences.getInt("openNPSOnLogin", 0) == 1 && preferences.contains("idQuestionariosNPS") && preferences.contains("idTipoQuestionarioNPS")) {
            LayoutUtilities.showNPSInquiry(VirtualGymMenu.this, preferences.getInt("idQuestionariosNPS", -1), preferences.getInt("idTipoQuestionarioNPS", -1));
        }
        photo = (ImageView) findViewById(R.id.imageViewPhotoOfUser);
        numSocio = preferences.getString("numSocio", "");
        //Obtain user photo file (path is external storage)
        ImageSaver imageSaver = new ImageSaver(this.getBaseContext()).setFileName("temp.jpg").setDirectoryName(Environment.getExternalStorageDirectory() + "/BelviDex - AcademiaCorpoMente/Users");
        // Because external is still false, createFile only builds the File for temp.jpg in the
        // users folder and creates no directory.
        imageSaver.createFile();
        //Download user photo from network
        new DownloadFilesTask().execute();
        nomeGestorCliente = (TextView) findViewById(R.id.textViewGestorCliente);
        dataFinalPlanoTreino = (TextView) findViewById(R.id.textViewDataFinalPlano);
        codigo = (TextView) findViewById(R.id.textViewCodigo);
        linearLayoutCodigo = (LinearLayout) findViewById(R.id.linearLayoutCodigo);
        linearLayoutCamposMenu = (LinearLayout) findViewById(R.id.linearLayoutCamposMenu);
        String planoTreinoMenu = preferences.getString("LastTrainingPlanMenu", "");  // The last type of training plan choose by the user
        String dataFinalPlanoMenu = preferences.getString("LastTrainingPlanDateMenu", ""); // The last date of the last training plan choose by the user
        String nomeGestor = preferences.getString("gestorClienteMenu", "");
        // A stored literal "null" is treated like an empty name, so the default manager label is
        // shown.
        if (nomeGestor.equals("") || (nomeGestor.equals("null"))) {
            nomeGestorCliente.setText(R.string.grid_menu_1);  // The training manager
        } else {
            nomeGestorCliente.setText(preferences.getString("gestorClienteMenu", getString(R.string.grid_menu_1)).toUpperCase()); // The last manager choose by the user
        }
        // The manager and code row is hidden when fk_idStatusClientes is 6, and also when the key
        // is missing, because the default is 6.
        if (preferences.getInt("fk_idStatusClientes", 6) == 6) {
            findViewById(R.id.linearLayoutGestAndCod).setVisibility(View.GONE);
        }
        // Plan details come from intent extras; any key that is not present leaves its field null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("nomePlano")) {
                nomePlano = b.getString("nomePlano");
            }
            if (b.containsKey("dataFinalizacaoPlano")) {
                dataFinalizacaoPlano = b.getString("dataFinalizacaoPlano");
            }
            if (b.containsKey("tipoPlanoTreino")) {
                tipoPlanoTreino = b.getString("tipoPlanoTreino");
            }
            if (b.containsKey("esquema")) {
                esquema = b.getString("esquema");
            }
        }
        // The plan summary is built only when both the last plan type and the last plan date are
        // stored, but the text itself is made from the intent extras. tipoPlanoTreino must
        // therefore have come from the extras, because equals is called on it.
        if (!planoTreinoMenu.equals("") && !dataFinalPlanoMenu.equals("")) {
            if (tipoPlanoTreino.equals(getString(R.string.grid_menu_4))) {
                tipoPlanoTreino = getString(R.string.grid_menu_2);
            } else if (tipoPlanoTreino.equals(getString(R.string.grid_menu_5))) {
                tipoPlanoTreino = getString(R.string.grid_menu_3);
            }
            StringBuilder text = new StringBuilder();
            text
                    .append(tipoPlanoTreino)
                    .append("\n");
            // The scheme part is added only when esquema parses to a non-zero integer. A null or
            // non-numeric esquema throws, the exception is swallowed, and that part is left out.
            // For example, esquema "3" gives type, newline, grid_menu_6 + "3 | ", then grid_menu_7
            // + name + " | " + end date. With "0" the result is the same text without the scheme
            // part.
            try {
                if (Integer.parseInt(esquema) != 0) {
                    text
                            .append(getString(R.string.grid_menu_6))
                            .append(esquema)
                            .append(" | ");
                }
            } catch (Exception ignored) {
            }

            text.append(getString(R.string.grid_menu_7))
                    .append(nomePlano)
                    .append(" | ")
                    .append(dataFinalizacaoPlano);
            dataFinalPlanoTreino.setText(text.toString()); // The name and date of training plan
        } else if (preferences.contains("numEsquema") && preferences.contains("id_planoTreino")) {
            dataFinalPlanoTreino.setText(R.string.grid_menu_9);
        } else {
            dataFinalPlanoTreino.setText(R.string.grid_menu_8);
        }
        linearLayoutCodigo.setVisibility(View.GONE);
        linearLayoutCamposMenu.setWeightSum(2);
        arrayButtons = new ArrayList<>();
        Gson gson = new Gson();
        // The module list is read as a JSON string array through Gson, while the tiles themselves
        // come from MenuTitles.menuToShow below.
        String jsonText = preferences.getString("arrayModulos", null);
        String[] textModulo = gson.fromJson(jsonText, String[].class);
        ArrayList<String> arrayModules = new ArrayList<>(Arrays.asList(textModulo));
        // Every entry of MenuTitles.menuToShow becomes a tile, in the same order.
        for (String button : MenuTitles.menuToShow) {
            arrayButtons.add(button); // Insert all sections in a array
        }
        // This must run after arrayButtons and both counts are set, because the tile loop reads
        // all of them.
        configureGridLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Force portrait
        }
    }
    //Function used to obtain a photo user in a rounded format
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        // Scales the image so its longer side becomes 220 px while keeping the aspect ratio, then
        // clips it to a circle. For example, 440×330 has a ratio of 1.33 and becomes 220×165, with
        // the circle centred at (109.5, 82) and a radius of 82.5. The shorter side therefore sets
        // the circle and the ends of the wider side are cut. A square source takes the else branch
        // and gives 220×220.
        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();
        float sourceWidth = targetWidth;
        int maxSize = 220;
        float sourceHeight = targetHeight;
        float bitmapRatio = sourceWidth / sourceHeight;
        if (bitmapRatio > 1) {
            targetWidth = maxSize;
            targetHeight = (int) (targetWidth / bitmapRatio);
        } else {
            targetHeight = maxSize;
            targetWidth = (int) (targetHeight * bitmapRatio);
        }

        // ARGB_8888 keeps an alpha channel, so pixels outside the clip path stay transparent.
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);
        // The clip must be set before drawBitmap, so that only pixels inside the circle are
        // painted.
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        // The whole source rectangle is stretched into the target size, so scaling and drawing
        // happen in one step and the input bitmap is left unchanged.
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Hands the chosen title back under the extra "result_selected_item" with RESULT_OK and closes
     * the menu. The caller receives it only if it started this activity for a result.
     */
    private void callOnActivityResult(String mTitle) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result_selected_item", mTitle);
        this.setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    /**
     * Back is ignored, so the menu closes only through a tile click that reaches
     * callOnActivityResult.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Rebuilds the grid from arrayButtons. It clears the old tiles and picks a column count and
     * padding by screen size. It then inflates one square tile per title, with a shaded
     * background, an icon, an uppercase label, an optional badge and a click handler. Calling it
     * again replaces all tiles.
     */
    public void configureGridLayout() {
        //Declared variables are constants
        @SuppressLint("InlinedApi")
        int screenSizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
        int NUM_OF_COLUMS_TABLET = 4; // Number of columns on large screens
        int HALF_SCREEN_PADDING_HORIZONTAL = 50; // horizontal padding
        int HALF_SCREEN_PADDING_VERTICAL = 30; // vertical padding
        int NUM_OF_COLUMS_PHONE = 2; // Number of columns on smaller screens
        int PADDING_HORIZONTAL = 25; // horizontal padding
        int PADDING_VERTICAL = 15; // vertical padding

        // These values are tile background alpha in percent. The shade steps between 90 and 50 by
        // 20, one row at a time.
        int startValueColor = 90; // initial value of color
        int endValueColor = 50;
        int stepValueColor = 20;
        int valueColor = startValueColor;
        boolean increase = true; // To have we start increasing the color.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridLayout gl = (GridLayout) this.findViewById(R.id.mainGridLayout);
        gl.removeAllViews();  // To clear the layout "mainGridLayout"
        int numColumns;
        int paddingHorizontal;
        int paddingVertical;
        // Screens in the large or xlarge size class get 4 columns and wider padding; small and
        // normal screens get 2 columns.
        if ((getResources().getConfiguration().screenLayout & screenSizeMask) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            numColumns = NUM_OF_COLUMS_TABLET;
            paddingHorizontal = HALF_SCREEN_PADDING_HORIZONTAL;
            paddingVertical = HALF_SCREEN_PADDING_VERTICAL;
        } else {
            numColumns = NUM_OF_COLUMS_PHONE;
            paddingHorizontal = PADDING_HORIZONTAL;
            paddingVertical = PADDING_VERTICAL;
        }
        gl.setColumnCount(numColumns); // Number of columns in the layout
        // i is the tile position within the current row, starting at 1. When it passes numColumns,
        // a new row begins.
        int i = 1;
        for (final String moduleName : arrayButtons) {
            View vi = inflater.inflate(R.layout.main_grid_layout, null); // Obtain the XML layout to show modules in menu
            LinearLayout mainLinearLayout = (LinearLayout) vi.findViewById(R.id.linearLayoutBackground); // Layout where we set a background color
            Resources r = getResources();
            ViewGroup.LayoutParams params = mainLinearLayout.getLayoutParams();
            // The direction flips at the two ends, and the value changes only when a new row
            // starts, so every tile in a row shares one shade. With any column count the rows get
            // 90, 70, 50, 70, 90 and so on.
            if (valueColor == startValueColor) {
                increase = false;
            } else if (valueColor == endValueColor) {
                increase = true;
            }
            if (increase && i > numColumns) { // If number of max columns is exceeded
                valueColor += stepValueColor; // value of color
                i = 1;
            } else if (!increase && i > numColumns) {
                valueColor -= stepValueColor;
                i = 1;
            }
            /*
             * Convert a value color to hexadecimal format
             * */
            float floatColor = (float) (valueColor / 100.0 * 255.0);
            // Converts the alpha percent to 0–255. For example, 50 gives 0.5 × 255 = 127.5, which
            // rounds to 128, hex "80". The values here range from 128 to about 230, so the hex
            // string is two digits.
            int decimalColor = Math.round(floatColor);
            String hexaColor = Integer.toHexString(decimalColor);
            String colorStr = getResources().getString(R.string.gymColor);
            // Color.parseColor accepts #RRGGBB or #AARRGGBB, so gymColor must hold six hex digits
            // for this alpha prefix to form a valid color, such as "#80" followed by six digits.
            String hexaColorParse = ("#" + hexaColor + colorStr).toUpperCase();
            mainLinearLayout.setBackgroundColor(Color.parseColor(hexaColorParse));
            Display display = getWindowManager().getDefaultDisplay(); // The screen to show the menu
            Point size = new Point();
            display.getSize(size);
            // One horizontal padding is counted per column plus one more. On a 1080 px wide phone
            // with 2 columns: 1080 − 3 × 25 = 1005, and 1005 / 2 = 502 px per tile. Setting the
            // height equal to the width makes the tile square.
            int sumOfPadding = ((numColumns + 1) * paddingHorizontal);
            int width = (size.x - sumOfPadding) / numColumns; // The width of square layout
            params.width = width;
            params.height = width;
            mainLinearLayout.setLayoutParams(params);
            final ImageView imageOfModule = (ImageView) vi.findViewById(R.id.imageViewOfType);
            final TextView textOfModule = (TextView) vi.findViewById(R.id.textViewOfType);
            final LinearLayout linearLayoutNotifications = (LinearLayout) vi.findViewById(R.id.linearLayoutNotifications);
            final TextView labelNumberOfNotifications = (TextView) vi.findViewById(R.id.labelNumberOfNotifications);
            // Badges start invisible; only the notifications tile and the inquiries tile can show
            // one.
            linearLayoutNotifications.setVisibility(View.INVISIBLE);
            if (moduleName.equals(MenuTitles.title_Plano_Treino)) {
                imageOfModule.setBackgroundResource(R.drawable.house_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Metas)) {
                imageOfModule.setBackgroundResource(R.drawable.goal_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Notifications)) {
                imageOfModule.setBackgroundResource(R.drawable.notifications_icon);
                textOfModule.setText(moduleName.toUpperCase());
                linearLayoutNotifications.setVisibility(View.VISIBLE);
                labelNumberOfNotifications.setVisibility(View.VISIBLE);
                // The badge is removed with GONE when the count string is "0". Otherwise the font
                // shrinks with the number of digits: 1 digit gives 12, 2 give 10, 3 give 8, and 4
                // or more give 6. For example, "25" is shown at size 10.
                if (numNotificacoes.equals("0")) {
                    linearLayoutNotifications.setVisibility(View.GONE);
                } else {
                    linearLayoutNotifications.setVisibility(View.VISIBLE);
                    labelNumberOfNotifications.setText(numNotificacoes);
                    if (numNotificacoes.length() == 1) {
                        labelNumberOfNotifications.setTextSize(12);
                    } else if (numNotificacoes.length() == 2) {
                        labelNumberOfNotifications.setTextSize(10);
                    } else if (numNotificacoes.length() == 3) {
                        labelNumberOfNotifications.setTextSize(8);
                    } else {
                        labelNumberOfNotifications.setTextSize(6);
                    }
                }
            } else if (moduleName.equals(MenuTitles.title_Avaliacao_Fisica)) {
                imageOfModule.setBackgroundResource(R.drawable.physical_condiction_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_marcacoes)) {
                imageOfModule.setBackgroundResource(R.drawable.text_field_icon_calendar_menu);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Mapa_de_Aulas)) {
                imageOfModule.setBackgroundResource(R.drawable.group_classes_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Lista_Suplementacao)) {
                imageOfModule.setBackgroundResource(R.drawable.supplement_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Plano_Alimentar)) {
                imageOfModule.setBackgroundResource(R.drawable.food_plan_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Lista_Compras)) {
                imageOfModule.setBackgroundResource(R.drawable.shopping_list_icon);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_info_pt)) {
                imageOfModule.setBackgroundResource(R.drawable.icon_client_services);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_Content)) {
                imageOfModule.setBackgroundResource(R.drawable.contents_multimedia);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_ShareApp)) {
                imageOfModule.setBackgroundResource(R.drawable.partilhar);
                textOfModule.setText(moduleName.toUpperCase());
            } else if (moduleName.equals(MenuTitles.title_inquiries)) {
                imageOfModule.setBackgroundResource(R.drawable.icon_inquiries);
                textOfModule.setText(moduleName.toUpperCase());
                linearLayoutNotifications.setVisibility(View.VISIBLE);
                labelNumberOfNotifications.setVisibility(View.VISIBLE);
                // Same badge rule as the notifications tile, but using the inquiries count.
                if (numQuestionarios.equals("0")) {
                    linearLayoutNotifications.setVisibility(View.GONE);
                } else {
                    linearLayoutNotifications.setVisibility(View.VISIBLE);
                    labelNumberOfNotifications.setText(numQuestionarios);
                    if (numQuestionarios.length() == 1) {
                        labelNumberOfNotifications.setTextSize(12);
                    } else if (numQuestionarios.length() == 2) {
                        labelNumberOfNotifications.setTextSize(10);
                    } else if (numQuestionarios.length() == 3) {
                        labelNumberOfNotifications.setTextSize(8);
                    } else {
                        labelNumberOfNotifications.setTextSize(6);
                    }
                }
            }
            else if(MenuTitles.extraTitleLinks.containsKey(moduleName)){
                // Titles not matched above but present in extraTitleLinks take their icon by
                // drawable name from extraTitleIcon. getIdentifier returns 0 when no drawable has
                // that name, and a background resource of 0 clears the background. Titles that
                // match nothing keep the inflated layout's default icon and text.
                String icon = MenuTitles.extraTitleIcon.get(moduleName);
                int drawableResourceId = this.getResources().getIdentifier(icon, "drawable", this.getPackageName());
                imageOfModule.setBackgroundResource(drawableResourceId);
                textOfModule.setText(moduleName.toUpperCase()); // Always the text is uppercase
            }
            vi.setPadding(paddingHorizontal, paddingVertical, 0, paddingVertical);  // paddingVertical is the top and bottom, paddingHorizontal is the left side
            // The handler works from the label text, not from moduleName. It compares the shown
            // uppercase text with each known title in uppercase and sends the title in its
            // original case. If two titles are equal ignoring case, the earlier branch wins.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*-------------------------------------------------------------------------------------------*/
                    /*	The onClick function is to check and to decide what screen to show to users.
                     * 	Show the training plan menu		*/
                    /*-------------------------------------------------------------------------------------------*/
                    if (textOfModule.getText().toString().equals(MenuTitles.title_Plano_Treino.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Plano_Treino);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the history screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(getString(R.string.title_Historico).toUpperCase())) {
                        callOnActivityResult(getString(R.string.title_Historico));
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the metas screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Metas.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Metas);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	SHOW the notifications menu		*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Notifications.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Notifications);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show training data screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(getString(R.string.title_Dados_Treino).toUpperCase())) {
                        callOnActivityResult(getString(R.string.title_Dados_Treino));
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the physical avaliation screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Avaliacao_Fisica.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Avaliacao_Fisica);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the screen of group classes screen.	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Mapa_de_Aulas.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Mapa_de_Aulas);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the supplementation list screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Lista_Suplementacao.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Lista_Suplementacao);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the food plan screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Plano_Alimentar.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Plano_Alimentar);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the shopping list screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Lista_Compras.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Lista_Compras);
                        /*-------------------------------------------------------------------------------------------*/
                        /*	To show the bookings screen	*/
                        /*-------------------------------------------------------------------------------------------*/
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_marcacoes.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_marcacoes);
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_info_pt.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_info_pt);
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_Content.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_Content);
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_disp_pt.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_disp_pt);
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_inquiries.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_inquiries);
                    } else if (textOfModule.getText().toString().equals(MenuTitles.title_ShareApp.toUpperCase())) {
                        callOnActivityResult(MenuTitles.title_ShareApp);
                    }else{
                        // Fallback for extra titles: each key is compared in uppercase against the
                        // label, and the first match is returned. The set's iteration order
                        // decides which key wins if two differ only in case. If nothing matches,
                        // the click does nothing.
                        Set<String> keys = MenuTitles.extraTitleLinks.keySet();
                        for(String key : keys){
                            if(key.toUpperCase().equals(textOfModule.getText().toString())){
                                callOnActivityResult(key);
                                break;
                            }
                        }
                    }

                }
            });
            // Tiles are added in arrayButtons order, and GridLayout fills each row left to right
            // up to the column count set above.
            gl.addView(vi); // To insert the module in the layout
            i++;
        }
    }

    //Class to Save/load image.
    public class ImageSaver {
        /**
         * The setters return this so calls can be chained. save and load both resolve the file
         * through createFile, so two savers with the same fileName point at the same file.
         */
        private Context context;
        private String directoryName = Environment.getExternalStorageDirectory() + "/BelviDex - AcademiaCorpoMente/Users";
        private String fileName = "media.jpg";
        /**
         * Starts false and is set to true only inside save; it decides whether createFile makes
         * the folder.
         */
        private boolean external;

        public ImageSaver(Context context) {
            this.context = context;
        }

        public ImageSaver setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ImageSaver setExternal(boolean external) {
            this.external = external;
            return this;
        }

        public ImageSaver setDirectoryName(String directoryName) {
            this.directoryName = directoryName;
            return this;
        }

        /**
         * Marks the saver external so that createFile creates the users folder first, then writes
         * the bitmap as PNG. PNG is lossless, so the quality of 100 has no effect, and the file
         * keeps the name set by setFileName. Errors are printed rather than thrown, and the stream
         * is closed in finally.
         */
        public void save(Bitmap bitmapImage) {
            FileOutputStream fileOutputStream = null;
            try {
                external = true;
                fileOutputStream = new FileOutputStream(createFile());
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the target File. The external branch goes through getAlbumStorageDir, which
         * creates the folder, while the other branch only builds the same path. Neither branch
         * creates the file itself.
         */
        @NonNull
        private File createFile() {
            File directory;
            if (external) {
                directory = getAlbumStorageDir(directoryName);
            } else {
                directory = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente/Users");
            }
            return new File(directory, fileName);
        }

        private File getAlbumStorageDir(String albumName) {
            // The users folder in external storage; albumName is not used
            File file = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente/Users");
            // mkdirs returns false both when it fails and when the folder already exists, so this
            // log line also appears on every call after the first. mkdir then retries only the
            // last path level.
            if (!file.mkdirs()) {
                Log.i("ImageSaver", "Directory not created");
                file.mkdir();
            }
            return file;
        }

        /**
         * Writable only in the MEDIA_MOUNTED state, whereas readable also accepts
         * MEDIA_MOUNTED_READ_ONLY.
         */
        public boolean isExternalStorageWritable() {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state);
        }

        public boolean isExternalStorageReadable() {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        /**
         * Returns null when the file cannot be opened or its data is not a decodable image;
         * exceptions are printed and swallowed. It does not set external, so loading never creates
         * the folder.
         */
        public Bitmap load() {
            FileInputStream fileInputStream = null;
            Bitmap bitmap = null;
            try {
                fileInputStream = new FileInputStream(createFile());
                bitmap = BitmapFactory.decodeStream(fileInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    }

    /**
     * doInBackground fetches the member photo named by numSocio from a fixed HTTPS address and
     * stores the decoded bitmap in getImageOfUser. onPostExecute runs on the main thread, then
     * saves and shows it. The field is the only channel between the two steps.
     */
    private class DownloadFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String s = "https://s3.amazonaws.com/VirtualGYM/images/AcademiaCorpoMente/users/" + numSocio + ".jpg";
                URL url = new URL(s);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    // getInputStream throws IOException on HTTP error responses; that exception is
                    // caught below and leaves getImageOfUser as it was. The nested finally blocks
                    // close the stream first and then disconnect.
                    InputStream is = connection.getInputStream();
                    try {
                        // decodeStream returns null for data that is not an image, which later
                        // skips the save and display.
                        getImageOfUser = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. The photo view changes only when a bitmap arrived;
            // otherwise the layout's image stays.
            if (getImageOfUser != null) {
                ImageSaver imageSaver = new ImageSaver(VirtualGymMenu.this.getBaseContext()).setFileName("temp.jpg").setDirectoryName(Environment.getExternalStorageDirectory() + "/BelviDex - AcademiaCorpoMente/Users");
                // Saving through save creates the users folder before writing. The round copy is
                // drawn from the same bitmap without changing it.
                imageSaver.save(getImageOfUser);
                photo.setImageBitmap(getRoundedShape(getImageOfUser));
            }
        }
    }
}
