package com.belvidex.AcademiaCorpoMente.navigationdrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used for managing interactions for and presentation of the navigation drawer:
 * a header with the photo and the name of the user and the list of the menu entries of the gym.
 */
public class NavigationDrawerFragment extends Fragment implements TokenObserver {

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private ImageView imageViewFoto;
	private ImageView imageViewFundo;
	private TextView textViewNome;
	private boolean temFoto = false;

	/**
	 * Codes of the photo requests: started from this fragment, the support library sends them to MainActivity
	 * as ((index + 1) << 16) + code, so the first request of the activity's fragments (index 0) arrives as 65537/65538.
	 */
	private static final int FOTO_CAMERA = 1;
	private static final int FOTO_GALERIA = 2;

	/** fotoPorMostrar a photo was asked for and MainActivity has not shown it yet. */
	private boolean fotoPorMostrar = false;

	private Subject mAccessTokenUtilities;

	/**
	 * Adapter with the menu entries shown in the drawer.
	 */
	public NavigationDrawerAdapter mAdapter;

	/**
	 * Position of the selected menu entry.
	 */
	public int mCurrentSelectedPosition = 0;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		imageViewFoto = (ImageView) rootView.findViewById(R.id.imageViewDrawerFoto);
		imageViewFundo = (ImageView) rootView.findViewById(R.id.imageViewDrawerFundo);
		textViewNome = (TextView) rootView.findViewById(R.id.textViewDrawerNome);
		imageViewFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				escolherFoto();
			}
		});
		mDrawerListView = (ListView) rootView.findViewById(R.id.listViewDrawer);

		SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		textViewNome.setText(prefs.getString("nome", ""));

		// the sections the login left, then the app's own entries: settings and logout
		List<String> entradas = new ArrayList<>(MenuTitles.menuToShow);
		for (String propria : new String[]{MenuTitles.title_Definições, MenuTitles.title_Sair}) {
			if (!entradas.contains(propria)) {
				entradas.add(propria);
			}
		}
		mAdapter = new NavigationDrawerAdapter(entradas);
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentSelectedPosition = position;
				setItem();
			}
		});

		loadPhotoOfUser();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);

		// MainActivity has read its extras: open the screen to show first
		((MainActivity) getActivity()).initMain();
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!temFoto) {
					loadPhotoOfUser();
				}
				getUnreadNotificationsOfClient();
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Marks the entry in mCurrentSelectedPosition, closes the drawer and tells the activity to show it.
	 */
	public void setItem() {
		mAdapter.notifyDataSetChanged();
		closeDrawer();
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
		}
	}

	/**
	 * Shows the photo of the user in the header of the drawer.
	 *
	 * @param roundImage : round photo
	 * @param image      : photo shown behind it
	 */
	public void setImageParams(Bitmap roundImage, Bitmap image) {
		imageViewFoto.setImageBitmap(roundImage);
		imageViewFundo.setImageBitmap(image);
		temFoto = true;
		fotoPorMostrar = false;
	}

	/**
	 * escolherFoto lets the member take a new photo with the camera (written to temp.jpg in the app's pictures
	 * folder, where MainActivity reads it) or pick one from the gallery.
	 */
	private void escolherFoto() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.drawer_photo_description)
				.setItems(R.array.drawer_photo_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fotoPorMostrar = true;
						if (which == 0) {
							File foto = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", foto));
							camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							startActivityForResult(camera, FOTO_CAMERA);
						} else {
							startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), FOTO_GALERIA);
						}
					}
				}).show();
	}

	/**
	 * A later photo request gets a new index from the support library (131073, 196610...), which MainActivity does not
	 * take: once its onActivityResult is over, a photo it has not shown is handed to it under 65537/65538.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && (requestCode == FOTO_CAMERA || requestCode == FOTO_GALERIA)) {
			imageViewFoto.post(new Runnable() {
				@Override
				public void run() {
					if (fotoPorMostrar && getActivity() != null) {
						((MainActivity) getActivity()).onActivityResult(0x10000 + requestCode, resultCode, data);
					}
				}
			});
		}
	}

	/**
	 * Photo of the user that VirtualGymMenu downloads and keeps in the external storage.
	 */
	private void loadPhotoOfUser() {
		File file = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente/Users/temp.jpg");
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bmp != null) {
			MainActivity activity = (MainActivity) getActivity();
			setImageParams(activity.getRoundedShape(bmp), activity.getResizedBitmap(bmp, 512));
		}
	}

	/**
	 * Asks the server for the messages of the client, keeps the number of the unread ones
	 * (prefs numNotificacoes, as the login does) and shows it in the drawer.
	 */
	public void getUnreadNotificationsOfClient() {
		final SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		params.put("fk_numSocio", prefs.getString("numSocio", ""));

		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get("apiUsers.php?method=getAllNotificationsOfClient", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject json = new JSONObject(stringResponse);
					if (json.has("status") && (json.getInt("status") < 200 || json.getInt("status") > 299)) {
						mAccessTokenUtilities = AccessTokenUtilities.getInstance();
						mAccessTokenUtilities.registerObserver(NavigationDrawerFragment.this);
						((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), null);
						return;
					}

					int unread = 0;
					if (Integer.parseInt(json.getString("successGetAllNotificationsOfClient")) == 1) {
						JSONArray json_arrayData = json.getJSONArray("getAllNotificationsOfClient");
						for (int i = 0; i < json_arrayData.length(); i++) {
							if (json_arrayData.getJSONObject(i).getString("statusLeitura").equals("0")) {
								unread++;
							}
						}
					}
					prefs.edit().putString("numNotificacoes", Integer.toString(unread)).apply();
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTokenChange(Integer res) {
		if (res == 1) {
			getUnreadNotificationsOfClient();
		} else {
			((MainActivity) getActivity()).logout();
		}
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Adapter of the menu entries: the selected one is highlighted and
	 * the notifications entry shows the number of unread messages.
	 */
	public class NavigationDrawerAdapter extends BaseAdapter {

		public List<String> mData;

		public NavigationDrawerAdapter(List<String> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_navigation_drawer, parent, false);
			}

			TextView textViewTitulo = (TextView) vi.findViewById(R.id.textViewDrawerItemTitulo);
			TextView textViewNumero = (TextView) vi.findViewById(R.id.textViewDrawerItemNumero);

			String title = mData.get(position);
			textViewTitulo.setText(title);

			if (position == mCurrentSelectedPosition) {
				vi.setBackgroundColor(Color.argb(64, 184, 184, 184));
			} else {
				vi.setBackgroundColor(Color.TRANSPARENT);
			}

			String numNotificacoes = parent.getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numNotificacoes", "0");
			if (title.equals(MenuTitles.title_Notifications) && !numNotificacoes.equals("0")) {
				textViewNumero.setText(numNotificacoes);
				textViewNumero.setVisibility(View.VISIBLE);
			} else {
				textViewNumero.setVisibility(View.GONE);
			}

			return vi;
		}
	}
}
