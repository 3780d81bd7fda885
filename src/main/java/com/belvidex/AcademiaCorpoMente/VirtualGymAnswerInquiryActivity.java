/*
 * Opens a survey page from the extra "url" in a web view and titles it by the extra "respondido".
 * When the survey is still to answer it raises VirtualGymInquiryHistory.updateOnResume.
 */
package com.belvidex.AcademiaCorpoMente;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;

/**
 * Shows a survey page (extra "url"): the survey to answer ("respondido" 0)
 * or the answers already given ("respondido" 1).
 */
public class VirtualGymAnswerInquiryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are held in portrait; tablets can rotate.
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.web_view_page);

        Bundle b = getIntent().getExtras();

        getSupportActionBar().setTitle(b.getInt("respondido") == 1 ? R.string.answer_inquiry_answers_title : R.string.answer_inquiry_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The content view holds the web_view_page layout set above, so this must come after
        // setContentView.
        VirtualGymGenericWebViewFragment.loadPage(findViewById(android.R.id.content), b.getString("url"));
        if (b.getInt("respondido") == 0) {
            VirtualGymInquiryHistory.updateOnResume = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
