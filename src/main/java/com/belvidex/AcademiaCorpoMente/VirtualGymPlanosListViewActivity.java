/*
 * Shows a four-row list of training plan categories, each with a title, a subtitle and an exercise
 * count taken from the launching intent's extras. Rows whose count is zero are disabled, so they
 * cannot be tapped. When the intent has no "noAction" key, tapping an enabled row returns that
 * row's position as "resultFromPlans" with RESULT_OK, and Back only shows a toast. When the key is
 * present, a tap or Back simply closes the screen. Row images and heights are chosen in the
 * adapter from the row position and the screen density.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;

import java.util.ArrayList;
import java.util.List;

public class VirtualGymPlanosListViewActivity extends Activity {
	private ListView listViewPlans;
	private MyCustomAdapter mAdapter;
	/**
	 * Set once in onCreate when the launching intent carries a "noAction" key, whatever its value;
	 * it switches both taps and Back from returning a selection to simply closing.
	 */
	private boolean noAction = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks phones to portrait; when ConstantsNew.tablet is true the orientation is left
		// unchanged.
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.list_plans_listview);

		// Must run before setAdapter below, because it is what assigns listViewPlans.
		importarAssets();

		// Each count defaults to 0 when its key is absent, and a 0 count makes that row disabled
		// through isEnabled.
		Bundle b = getIntent().getExtras();
		int numberExeTreinoFuncional = b.getInt("numberExeTreinoFuncional", 0);
		int numberExeCardioFitness = b.getInt("numberExeCardioFitness", 0);
		int numberExeMusculacao = b.getInt("numberExeMusculacao", 0);
		int numberExeAlongamento = b.getInt("numberExeAlongamentos", 0);
		if (b.containsKey("noAction")) {
			noAction = true;
		}

		// The order of these rows matters: getView picks each background image by position, and
		// the position is what gets returned to the caller.
		List<ListViewItem> items = new ArrayList<ListViewItem>();
		items.add(new ListViewItem(
				getString(R.string.planos_list_view_1),
				getString(R.string.planos_list_view_2), String.valueOf(numberExeTreinoFuncional)));
		items.add(new ListViewItem(
				getString(R.string.planos_list_view_3),
				getString(R.string.planos_list_view_4), String.valueOf(numberExeCardioFitness)));
		items.add(new ListViewItem(
				getString(R.string.planos_list_view_5),
				getString(R.string.planos_list_view_6), String.valueOf(numberExeMusculacao)));
		items.add(new ListViewItem(
				getString(R.string.planos_list_view_7),
				getString(R.string.planos_list_view_8), String.valueOf(numberExeAlongamento)));
		mAdapter = new MyCustomAdapter(items);

		listViewPlans.setAdapter(mAdapter);

		listViewPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!noAction) {
					Intent returnIntent = new Intent();
					// position is the row index, 0 to 3 in the order the items were added, for
					// example 2 for the third row.
					returnIntent.putExtra("resultFromPlans",position);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					finish();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, as well as in onCreate.
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void importarAssets() {

		listViewPlans = (ListView) findViewById(R.id.listExercisesListView);

		// Removes the divider lines; the spacing between rows comes from the image margins set in
		// getView.
		listViewPlans.setDividerHeight(0);

	}

	@Override
	public void onBackPressed() {
		// Without noAction, Back keeps the screen open and only shows a toast, so the user must
		// pick an enabled row to leave with a result.
		if (!noAction) {
			Toast.makeText(this, R.string.planos_list_view_9, Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	private class MyCustomAdapter extends BaseAdapter {

		List<ListViewItem> items1;
		LayoutInflater inflater;

		public MyCustomAdapter(List<ListViewItem> items) {
			this.items1 = items;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items1.size();
		}

		public String getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// get screen density from device
			DisplayMetrics metris = new DisplayMetrics();
			// densityDpi is compared against the exact bucket constants below; any other density
			// falls through to the last branch.
			getWindowManager().getDefaultDisplay().getMetrics(metris);
			int density = metris.densityDpi;

			ListViewItem item = items1.get(position);
			View vi = convertView;
			// A recycled row view is reused when one is given; otherwise a new row is inflated.
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_list_training_plan, parent,
						false);

			ImageView layout = (ImageView) vi.findViewById(R.id.itemImageViewBackPlans);

			// height of back photo
			final DisplayMetrics displaymetrics = new DisplayMetrics();
			VirtualGymPlanosListViewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int h;
			// Image height is a quarter of the screen height in pixels minus a density-dependent
			// amount, using integer division; e.g. heightPixels 800 at high density gives 800/4 -
			// 35 = 165.
			if (density == DisplayMetrics.DENSITY_HIGH) {
				h = displaymetrics.heightPixels / 4 - 35;
			} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
				h = displaymetrics.heightPixels / 4 - 25;
			} else if (density == DisplayMetrics.DENSITY_LOW) {
				h = displaymetrics.heightPixels / 4 - 11;
			} else  {
				h = displaymetrics.heightPixels / 4 - 45;
			}

			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h);


			// The top and bottom margins are raw pixel values, not dp.
			if (density == DisplayMetrics.DENSITY_HIGH) {
				relativeParams.setMargins(0, 10, 0, 10);
			} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
				relativeParams.setMargins(0, 3, 0, 3);
			} else if (density == DisplayMetrics.DENSITY_LOW) {
				relativeParams.setMargins(0, 5, 0, 5);
			} else  {
				relativeParams.setMargins(0, 7, 0, 7);
			}

			layout.setLayoutParams(relativeParams);

			TextView txtTitle = (TextView) vi.findViewById(R.id.itemTextViewPlan);
			TextView txtSubTitle = (TextView) vi.findViewById(R.id.itemTextViewSpecification);
			TextView txtSequence = (TextView) vi.findViewById(R.id.itemTextViewNumberExercises);

			// Position 3, or any higher position, gets the stretching image.
			switch (position) {
				case 0:
					layout.setImageResource(R.drawable.list_plans_functional_training);
					break;
				case 1:
					layout.setImageResource(R.drawable.list_plans_cardio);
					break;
				case 2:
					layout.setImageResource(R.drawable.list_plans_body_building);
					break;
				default:
					layout.setImageResource(R.drawable.list_plans_stretching);
					break;
			}

			txtTitle.setText(item.plan);
			txtSubTitle.setText(item.specification);
			txtSequence.setText(item.numberExercises);
			return vi;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
	        // Returning false makes the ListView ask isEnabled for each row instead of treating
	        // every row as clickable.
	        return false;
	    }

	    @Override
	    public boolean isEnabled(int position) {
	    	// The count string always comes from String.valueOf(int), so it parses; a count of 0
	    	// disables the row, and onItemClick then never fires for it.
	    	ListViewItem item = items1.get(position);
	    	if (Integer.parseInt(item.numberExercises) == 0) {
	            return false;
	        } else {
	            return true;
	        }
	    }

	}

	/**
	 * Plain holder for one row's three display strings, with the exercise count already turned
	 * into text.
	 */
	public class ListViewItem {

		public String plan;
		public String specification;
		public String  numberExercises;

		public ListViewItem(String p, String s, String n) {
			this.plan = p;
			this.specification = s;
			this.numberExercises = n;
		}
	}
}
