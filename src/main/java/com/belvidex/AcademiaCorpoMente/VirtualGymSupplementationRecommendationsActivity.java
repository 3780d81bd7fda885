/*
 * Lists the recommended supplements that VirtualGymSupplementationNewActivity stored in its static
 * recomendations list, one text row per entry. Tapping a row copies its text to the clipboard and
 * finishes with the OK result code, passing the text back as "search". Back and the up arrow both
 * finish with the not-OK result code and noRec 0. The calling fragment handles both results in its
 * onActivityResult.
 */
package com.belvidex.AcademiaCorpoMente;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;

import java.util.List;

public class VirtualGymSupplementationRecommendationsActivity extends AppCompatActivity
{
    private ListView listViewRecomendations;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_supplementation_recomendations);

        // Phones are locked to portrait; tablets may rotate.
        if(!ConstantsNew.tablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        importAssets();
        addAdapterToList();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Integer id = item.getItemId();

        if (id == android.R.id.home)
        {
            Intent resultIntent = new Intent();
            // noRec 0 tells the caller not to show its "no recommendations" toast.
            resultIntent.putExtra("noRec", 0);
            setResult(ConstantsNew.VirtualGymSupplementationRecommendationsActivityResultNotOK,resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("noRec", 0);
        setResult(ConstantsNew.VirtualGymSupplementationRecommendationsActivityResultNotOK,resultIntent);
        finish();
    }

    public void addAdapterToList()
    {
        // The adapter holds the fragment's list itself, not a copy, so the list must already
        // exist. The fragment creates it before fetching and shows the menu item only after rows
        // were added.
        final CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), VirtualGymSupplementationNewActivity.recomendations);
        listViewRecomendations.setAdapter(customAdapter);
    }

    public void importAssets()
    {
        listViewRecomendations = (ListView) findViewById(R.id.listViewRecomendations);
    }

    public class CustomAdapter extends BaseAdapter
    {
        private LayoutInflater layoutinflater;
        private List<String> listItem;

        public CustomAdapter(Context context, List<String> listItem)
        {
            this.listItem = listItem;
            layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return listItem.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the index, not the string; getView reads the text straight from listItem.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder listViewHolder;
            final String item = listItem.get(position);

            // A new row is inflated and given a ViewHolder only when no recycled view is
            // available; recycled rows reuse the holder stored in their tag, which avoids another
            // findViewById.
            if (convertView == null)
            {
                listViewHolder = new ViewHolder();
                convertView = layoutinflater.inflate(R.layout.list_item_supplementation_recomendations, parent, false);
                listViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewValue);
                convertView.setTag(listViewHolder);
            }
            else
            {
                listViewHolder = (ViewHolder) convertView.getTag();
            }

            listViewHolder.textViewValue.setText(item);

            // The listener is set again on every bind, so a recycled row copies its current item
            // and not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("Suplemento", item);
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(VirtualGymSupplementationRecommendationsActivity.this, "Suplemento copiado para a área de transferências.", Toast.LENGTH_SHORT).show();

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("search", item);
                    // The OK code plus the "search" extra makes the fragment load the store's
                    // search URL for this item.
                    setResult(ConstantsNew.VirtualGymSupplementationRecommendationsActivityResultOK,resultIntent);
                    finish();
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            TextView textViewValue;
        }
    }
}
