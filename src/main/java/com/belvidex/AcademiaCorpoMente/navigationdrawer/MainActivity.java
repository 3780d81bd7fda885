/*
 * Hosts a navigation drawer and a single content container, and swaps the fragment in that
 * container according to the section title held in mTitle, which is also saved under "mTitle" in
 * the private "com.virtualgym" preferences. Launch and new intents that carry notification extras
 * are read by checkForNotification, which stores the ids in public fields and can select the
 * matching drawer entry through callSelectItemDrawer. callSelectItemDrawer maps a title to a
 * drawer position and passes it to the drawer fragment. The action bar uses a custom title view
 * whose subtitle and drop-down sub-options come from "<title>_Option" preference keys. Two REST
 * calls post JSON; when the body reports a status outside 200 to 299, the activity registers as a
 * token observer, and onTokenChange either repeats the call recorded in lastRestRequest or sends
 * the user back to login.
 */
package com.belvidex.AcademiaCorpoMente.navigationdrawer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.SettingsFragment;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanNewActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanOldActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymGenericWebViewFragment;
import com.belvidex.AcademiaCorpoMente.VirtualGymGoalsActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymInquiryHistory;
import com.belvidex.AcademiaCorpoMente.VirtualGymListAppointments;
import com.belvidex.AcademiaCorpoMente.VirtualGymListExercisesActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymListHistoryActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymListNotificationsActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymMainLoginActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymMenu;
import com.belvidex.AcademiaCorpoMente.VirtualGymMultimediaContent;
import com.belvidex.AcademiaCorpoMente.VirtualGymOnlineReservActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymPTInfoActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymPhysicalCondictionData;
import com.belvidex.AcademiaCorpoMente.VirtualGymShareApp;
import com.belvidex.AcademiaCorpoMente.VirtualGymShoppingList;
import com.belvidex.AcademiaCorpoMente.VirtualGymSupplementationActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymSupplementationNewActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymTrainingDataActivity;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field is set in onCreate and cleared in onDestroy only while it still points
 * to this object. The class acts as the drawer's selection callback, and as the observer that
 * resumes a request once the access token is renewed.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, TokenObserver {

	public static final String EXTRA_MESSAGE = "message";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Preference keys used by storeRegistrationId for the registration id and for the versionCode
	 * that was current when the id was saved.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	// Tag
	static final String TAG = "GCM Demo";
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * One loading dialog shared by the whole activity. onCreate, NotificacaoDiaTreino and
	 * startProgressDialog assign it. It is dismissed when a notification extra is handled, in
	 * onResume once the first-time menu flag is false, and when a request ends. Each show call
	 * replaces the reference held here.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Ids copied from notification extras by checkForNotification. initMain checks them in a fixed
	 * order, and the first non-null one picks the section to open. onCreate resets only
	 * messageToRead, messageToReadType0 and messageToReadAppointments to null.
	 */
	public String messageToRead, Message;
	public String messageToReadAppointments;
	public String messageToReadType0;
	public String idConteudosMedia;
	public String idResgatePremiosSocio;
	public String fk_idFuncionariosAtividadesGrupo;
	public String data_atividade;
	public String fk_idQuestionarios;
	public String fk_idTipoLevantamento;
	private String numSocio;
	/**
	 * True when a task whose base is this activity already existed at creation time. In that case
	 * initMain and restoreActionBar take the title from the saved "mTitle" preference rather than
	 * from mTitle.
	 */
	private boolean mainActivityExists;
	/**
	 * Static pointer to the live activity. onDestroy clears it only if no newer instance has
	 * overwritten it.
	 */
	public static MainActivity instance;
	Context context;
	/**
	 * Process-wide training plan list. logout removes the singleton.
	 */
	public ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
	StringBuilder planos;
	/**
	 * Holds the "baseActivity" extra. The empty default lets initMain call equals on it without a
	 * null check.
	 */
	private String valueOfBundleLogin = "";
	/**
	 * Plan details read from the launch extras and forwarded unchanged to VirtualGymMenu when
	 * initMain opens it. numEsquema is read from preferences in onCreate.
	 */
	private String nomePlano, dataFinalizacaoPlano, tipoPlanoTreino, esquema, numEsquema;
	/**
	 * Overlay for the sub-options drop-down: the container, the list inside it, and a view outside
	 * it whose touch hides the container.
	 */
	public LinearLayout listViewFragmentOptions;
	public ListView listViewFragmentOptionsList;
	public View outSideListViewFragmentOptions;
	/**
	 * Drawer position most recently selected. changedBySubMenu selects it again so the section is
	 * rebuilt with a new sub-option.
	 */
	private int lastSelectedItem = 0;
	/**
	 * Tells onTokenChange which request to repeat after a token renewal. 1 is the registration
	 * post, 2 is the training-day notification post, and 0 means none.
	 */
	private Integer lastRestRequest = 0;

	private Subject mAccessTokenUtilities;

	/**
	 * One-shot flag set by goToTrainingData. The next Plano Treino selection then builds the
	 * training data fragment instead of the exercise list, and the flag is cleared right after.
	 */
	private boolean fromDataButton = false;

	/**
	 * Binds the overlay views and the drawer fragment. It must run before setUp in onCreate,
	 * because onCreate calls mNavigationDrawerFragment right afterwards.
	 */
	public void importAssets() {

		listViewFragmentOptions = (LinearLayout) findViewById(R.id.listViewFragmentOptions);
		listViewFragmentOptionsList = (ListView) findViewById(R.id.listViewFragmentOptionsList);

		outSideListViewFragmentOptions = findViewById(R.id.outSideListViewFragmentOptions);

		// Returning true consumes the touch, so a tap outside the drop-down only closes it and
		// does not reach the views below.
		outSideListViewFragmentOptions.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listViewFragmentOptions.setVisibility(View.GONE);
				return true;
			}
		});

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

	}

	/**
	 * Sets the in-memory title and redraws the bar. Unlike drawer selection, it does not write
	 * "mTitle" to preferences.
	 */
	public void setActionBarTitle(String title) {

		mTitle = title;
		restoreActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Phones are locked to portrait. Tablets keep whatever orientation the device gives.
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_main);
		// The dialog stays up until a notification extra is handled or onResume sees
		// ConstantsNew.firstTimeMenu is false.
		progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.main_activity_1));

		SharedPreferences prefs = getSharedPreferences(getApplicationContext());

		// Only a true result is stored; the field otherwise keeps its default of false.
		if (checkIfExistMainActivityOnStack())
			mainActivityExists = true;

		// Clears pending message ids so that only extras from this launch can drive navigation.
		messageToRead = null;
		messageToReadType0 = null;
		messageToReadAppointments = null;
		importAssets();
		Bundle b = getIntent().getExtras();
		// An empty title means no section has been chosen yet. initMain treats length 0, together
		// with firstTimeMenu, as the signal to open VirtualGymMenu.
		mTitle = "";
		if (b != null) {

			// A "baseActivity" extra restores the saved title, but only if one is saved. The
			// extra's value is kept for the "mainActivityExist" check in initMain.
			if (b.containsKey("baseActivity") && prefs.contains("mTitle")) {
				mTitle = prefs.getString("mTitle", MenuTitles.title_Plano_Treino);
				valueOfBundleLogin = b.getString("baseActivity");
			}
			if (b.containsKey("nomePlano")) { //Para ser utilizado no VirtualGymMenu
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

		// Starts position tracking at 0, so a first selection at position 0 of the old
		// supplementation list counts as a repeat in onNavigationDrawerItemSelected.
		lastpositionNav = 0;
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		numEsquema = prefs.getString("numEsquema", "");
		numSocio = prefs.getString("numSocio", "");

		context = getApplicationContext();

		// With false, it only records ids, removes their extras and dismisses the dialog. Choosing
		// the section is left to initMain, which reads those fields.
		checkForNotification(false);

		// On API 23 and above this may prompt for storage access. The answer comes back in
		// onRequestPermissionsResult with request code 1.
		isStoragePermissionGranted();

		// Empties the static list of dynamic sub-menu items so the entries are built fresh for
		// this activity.
		if (CustomSubOptionsMenuApdater.dinamicMenuItems != null) {
			CustomSubOptionsMenuApdater.dinamicMenuItems.clear();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences(getApplicationContext());
		// mTitle can only be null here if something outside onCreate set it so. The fallback is
		// the saved title, or else the app name.
		if (mTitle == null) {
			mTitle = prefs.getString("mTitle", getString(R.string.app_name));
		}

		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// On phones, while the screen is not yet portrait, the method returns before it
			// touches the drawer, the action bar, the dialog or notifications.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				return;
			}
		}
		// "imagemEditada" is a one-shot flag. It closes the drawer once and is removed, and the
		// action bar is not redrawn on that pass.
		if (prefs.contains("imagemEditada")) {
			mNavigationDrawerFragment.closeDrawer();
			prefs.edit().remove("imagemEditada").apply();
		} else {
			restoreActionBar();
		}

		if (!ConstantsNew.firstTimeMenu) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		// Checked again on every resume. Handled extras were removed from the intent, so each
		// notification is acted on once.
		checkForNotification(false);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onNewIntent(Intent newIntent) {
		// setIntent must come first, because checkForNotification reads extras through
		// getIntent(). With true, it selects the matching section at once.
		setIntent(newIntent);

		checkForNotification(true);

	}

	/**
	 * The branches are tried in a fixed order: messageToRead, idConteudosMedia, the three class
	 * keys, fk_idQuestionarios, messageToReadAppointments, then messageToReadType0. Only the first
	 * match is handled. Each branch removes its extras and clears firstTimeMenu so VirtualGymMenu
	 * is not opened. When newIntent is true, the branch also saves the title and selects the
	 * drawer item.
	 */
	public void checkForNotification(Boolean newIntent) {


		SharedPreferences prefs = getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editorPrefs = prefs.edit();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("messageToRead")) {
				messageToRead = b.getString("messageToRead");
				getIntent().removeExtra("messageToRead");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ConstantsNew.firstTimeMenu = false;
				if (newIntent) {
					mTitle = MenuTitles.title_Notifications;
					editorPrefs.putString("mTitle", mTitle.toString());
					editorPrefs.apply();
					callSelectItemDrawer();
				}
			} else if (b.containsKey("idConteudosMedia")) {
				idConteudosMedia = b.getString("idConteudosMedia");
				getIntent().removeExtra("idConteudosMedia");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ConstantsNew.firstTimeMenu = false;
				if (newIntent) {
					mTitle = MenuTitles.title_Content;
					editorPrefs.putString("mTitle", mTitle.toString());
					editorPrefs.apply();
					callSelectItemDrawer();
				}
			} else if (b.containsKey("fk_idFuncionariosAtividadesGrupo") && b.containsKey("data_atividade") && b.containsKey("Message")) {
				fk_idFuncionariosAtividadesGrupo = b.getString("fk_idFuncionariosAtividadesGrupo");
				data_atividade = b.getString("data_atividade");
				Message = b.getString("Message");
				getIntent().removeExtra("fk_idFuncionariosAtividadesGrupo");
				getIntent().removeExtra("data_atividade");
				getIntent().removeExtra("Message");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ConstantsNew.firstTimeMenu = false;
				if (newIntent) {
					mTitle = MenuTitles.title_Mapa_de_Aulas;
					editorPrefs.putString("mTitle", mTitle.toString());
					editorPrefs.apply();
					callSelectItemDrawer();
				}
			} else if (b.containsKey("fk_idQuestionarios")) {
				fk_idQuestionarios = b.getString("fk_idQuestionarios");
				getIntent().removeExtra("fk_idQuestionarios");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ConstantsNew.firstTimeMenu = false;
				if (newIntent) {
					mTitle = MenuTitles.title_inquiries;
					editorPrefs.putString("mTitle", mTitle.toString());
					editorPrefs.apply();
					callSelectItemDrawer();
				}
			} else if (b.containsKey("messageToReadAppointments")) {
				messageToReadAppointments = b.getString("messageToReadAppointments");
				getIntent().removeExtra("messageToReadAppointments");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ConstantsNew.firstTimeMenu = false;
				// Resets the appointments sub-option to empty. onNavigationDrawerItemSelected then
				// writes the default sub_option_marcacoes and opens the appointments list.
				editorPrefs.putString(MenuTitles.title_marcacoes + "_Option", "").apply();
				if (newIntent) {
					mTitle = MenuTitles.title_marcacoes;
					editorPrefs.putString("mTitle", mTitle.toString());
					editorPrefs.commit();
					callSelectItemDrawer();
				}
			} else if (b.containsKey("messageToReadType0")) { // Mensagens para bloquear notificação dia do treino.

				// Removes every notification this app has posted before asking about training-day
				// notifications.
				Context ctx = getBaseContext();
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager nMgr = (NotificationManager) getBaseContext().getSystemService(ns);
				nMgr.cancelAll();

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				ConstantsNew.firstTimeMenu = false;

				// "2" goes straight to the block question. "1" first shows the teacher's message,
				// from the "messageNot" and "profNot" extras, and offers blocking as its positive
				// button. Only these two values remove the extra.
				if (b.get("messageToReadType0").equals("2")) {  // NOTIFICATION TO BLOCK DAY OF TRAIN NOTIFICATION
					getIntent().removeExtra("messageToReadType0");
					messageToReadType0 = null;
					createDialogBlockNotifications(getString(R.string.block_notification_dialog_title), getString(R.string.block_notification_dialog_message1) + "\n\n" + getString(R.string.block_notification_dialog_message2));

				} else if (b.get("messageToReadType0").equals("1")) {  // NOTIFICATION FROM A PROFESSOR
					getIntent().removeExtra("messageToReadType0");
					messageToReadType0 = null;
					String value = b.getString("messageNot");
					String valueProf = b.getString("profNot");

					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.professor_notification) + valueProf).setMessage(value).setPositiveButton(getString(R.string.block), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Metodo chamado para bloquear as notificações do dia do treino.

							createDialogBlockNotifications(getString(R.string.block_notification_dialog_title), getString(R.string.block_notification_dialog_message1) + "\n\n" + getString(R.string.block_notification_dialog_message2));
						}

					}).setNegativeButton("ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i("TAG", "Não fazer nada");
						}
					}).show();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer activity may already have set instance. Clearing it unconditionally would leave
		// that activity unreachable through the static field.
		if (instance == this) {
			instance = null;
		}
		// Only requests garbage collection. No state depends on it.
		System.gc();
		Runtime.getRuntime().gc();
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the storage request from isStoragePermissionGranted. An empty result, which
		// happens when the request is interrupted, is treated like a denial and shows the
		// explanation dialog.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.v("GCM Demo", "Permission is granted");

				} else {
					showAlertDialogMessage(getString(R.string.storage_permission_negated_title), getString(R.string.storage_permission_negated_message) + getString(R.string.app_name) + getString(R.string.storage_permission_negated_message));
				}
				break;
		}
	}

	/**
	 * Only logs when access is already granted. Otherwise it asks, and the outcome is handled
	 * asynchronously in onRequestPermissionsResult.
	 */
	public void isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PermissionChecker.PERMISSION_GRANTED) {
				Log.v("GCM Demo", "Permission is granted");
			} else {
				Log.v("GCM Demo", "Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			Log.v("GCM Demo", "Permission is granted");
		}
	}

	/**
	 * "Yes" posts the opt-out through NotificacaoDiaTreino. A JSONException while building the
	 * body is only printed, so no dialog or toast follows.
	 */
	public void createDialogBlockNotifications(String title, String msg) {

		//------------------------- mensagens pop-up para bloquear a notificação de dia de treino ----------------------
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {
					NotificacaoDiaTreino();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("GCM Demo", "Não fazer nada");
			}
		}).show();
	}

	/**
	 * Logging out needs an explicit "yes". "No" has no listener and just closes the dialog.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.logout_dialog_title)).setMessage(getString(R.string.logout_dialog_message)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		}).setNegativeButton(getString(R.string.no), null).show();
	}

	/**
	 * Drops the cached plan and the saved password and title. It sets firstTimeMenu to true so the
	 * next session opens VirtualGymMenu again. CLEAR_TOP plus finish leaves the login screen as
	 * the only screen from this stack.
	 */
	public void logout() {

		// Clears the session and returns to the login screen.
		Log.i("Size After", "S= " + planoTreino.receberTamanho());
		planoTreino.removeSingletonInstance();
		Log.i("Size Before", "S= " + planoTreino.receberTamanho());
		SharedPreferences prefs = getSharedPreferences(getApplicationContext());
		prefs.edit().remove("password").commit();
		prefs.edit().remove("mTitle").commit();

		ConstantsNew.firstTimeMenu = true;

		Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
		loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(loginScreen);

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for this
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the fragment arguments, so it survives re-creation,
			// and onAttach reads it back.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Context activity) {
			// Assumes the host is MainActivity and that arguments were set by newInstance. Any
			// other host, or a fragment built with the bare constructor, throws.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Maps section numbers 2 to 11 to titles. Any other number, 1 included, leaves mTitle
	 * unchanged.
	 */
	public void onSectionAttached(int number) {

		switch (number) {
			case 2:
				mTitle = MenuTitles.title_Plano_Treino;
				break;
			case 3:
				mTitle = getString(R.string.title_Historico);
				break;
			case 4:
				mTitle = MenuTitles.title_Notifications;
				break;
			case 5:
				mTitle = getString(R.string.title_Dados_Treino);
				break;
			case 6:
				mTitle = MenuTitles.title_Avaliacao_Fisica;
				break;
			case 7:
				mTitle = MenuTitles.title_Mapa_de_Aulas;
				break;
			case 8:
				mTitle = MenuTitles.title_Lista_Suplementacao;
				break;
			case 9:
				mTitle = MenuTitles.title_Plano_Alimentar;
				break;
			case 10:
				mTitle = MenuTitles.title_Lista_Compras;
				break;
			case 11:
				mTitle = MenuTitles.title_Metas;
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// While the drawer is closed, it only redraws the custom bar and returns true without
			// inflating any menu items. If anything throws, for instance because the drawer
			// reference is still null, it falls back to the default behaviour.
			if (!mNavigationDrawerFragment.isDrawerOpen()) {
				// Only show items in the action bar relevant to this screen
				// if the drawer is not showing. Otherwise, let the drawer
				// decide what to show in the action bar.
				restoreActionBar();
				return true;
			}

			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		boolean result;

		// Home on the old supplementation screen 2 goes back to screen 1 of that fragment instead
		// of acting as normal navigation. The cast assumes that fragment is in the container.
		if (!ConstantsNew.newSupplementation && id == android.R.id.home && mTitle != null && (mTitle.equals(MenuTitles.title_Lista_Suplementacao) || mTitle.equals(getString(R.string.title_Lista_Suplementacao_fav))) && VirtualGymSupplementationActivity.currentScreen == 2) {

			((VirtualGymSupplementationActivity) getSupportFragmentManager().findFragmentById(R.id.container)).startSecondActivity(1);
			restoreActionBar();
			result = true;
		} else {

			SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

			// The sub-option key is the current title plus "_Option". For a title "X" the key is
			// "X_Option", and an empty string means none is stored.
			String old = prefs.getString(mTitle + "_Option", "");

			if (old.equals(getString(R.string.sub_option_train_data))) {

				if (id == android.R.id.home) {

					returnFromTrainingData();
					result = true;
				} else {

					result = super.onOptionsItemSelected(item);
				}
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Defaulting a null title keeps the equals calls below from throwing.
		if (mTitle == null)
			mTitle = MenuTitles.title_Notifications;

		if (!ConstantsNew.newSupplementation && (mTitle.equals(MenuTitles.title_Lista_Suplementacao) || mTitle.equals(getString(R.string.title_Lista_Suplementacao_fav)))) {

			((VirtualGymSupplementationActivity) getSupportFragmentManager().findFragmentById(R.id.container)).startSecondActivity(1);

		} else {
			SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

			String old = prefs.getString(mTitle + "_Option", "");

			if (old.equals(getString(R.string.sub_option_train_data))) {

				returnFromTrainingData();
			} else {
				// Outside the special cases, Back sends the whole task to the background instead
				// of finishing the activity, so the current section stays loaded.
				moveTaskToBack(true);
			}
		}
	}

	/**
	 * Reverses goToTrainingData. For example, if "old_X_Option" is "1" while "X_Option" holds the
	 * training-data label, "X_Option" becomes "1" again. The drawer is set up again, the bar
	 * redrawn, and the last item reselected so the previous fragment is rebuilt.
	 */
	public void returnFromTrainingData() {

		SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

		prefs.edit().putString(mTitle + "_Option", prefs.getString("old_" + mTitle + "_Option", "")).apply();

		restore();
		restoreActionBar();
		changedBySubMenu();
	}

	private void NotificacaoDiaTreino() throws JSONException {

		// The dialog stays up through a token renewal, because the same dialog is handed to
		// generateAccessToken, and is dismissed only on a final answer or a failure.
		progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.main_activity_1));
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("numSocio", numSocio);
		// Sending 0 asks the server to switch training-day notifications off for this member.
		jsonParams.put("notificacaoDiaTreino", 0);
		StringEntity entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);

		// When no token is saved, the literal fallback "accessToken" is sent instead.
		RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=notificationsOfTrainingDay", entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject jsonResponse = new JSONObject(stringResponse);
					// A status field outside 200 to 299 in the body starts a token renewal.
					// lastRestRequest = 2 makes onTokenChange post this same request again, and
					// the early return keeps the dialog open until then.
					if (jsonResponse.has("status")) {
						if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {

							mAccessTokenUtilities = AccessTokenUtilities.getInstance();
							mAccessTokenUtilities.registerObserver(MainActivity.this);
							((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(MainActivity.this, getApplicationContext(), progressDialog);

							lastRestRequest = 2;

							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

		/* Returns if it was successful or not.*/
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(stringResponse);
					// "1" stores "0" under "notificacaoDiaTreino" and shows the success toast. "0"
					// shows the failure toast. Any other number does nothing visible.
					String jsonData = jsonResponse.getString("successNotificationsOfTrainingDay");
					if (Integer.parseInt(jsonData) == 1) {
						SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
						prefs.edit().putString("notificacaoDiaTreino", String.valueOf(0)).commit();
						Toast.makeText(getBaseContext(), (MainActivity.this.getString(R.string.block_notification_toast_success)), Toast.LENGTH_LONG).show();

					} else if (Integer.parseInt(jsonData) == 0) {
						Toast.makeText(getBaseContext(), (MainActivity.this.getString(R.string.block_notification_toast_failure)), Toast.LENGTH_LONG).show();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), (MainActivity.this.getString(R.string.block_notification_toast_failure)), Toast.LENGTH_LONG).show();
			}
		});
	}


	/**
	 * Shows an alert dialog with a single Ok button
	 *
	 * @param title   : String with title of this alertDialog
	 * @param message : String with the message of this alertDialog
	 */
	public void showAlertDialogMessage(String title, String message) {
		// Cria uma instancia do Dialog Builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		// Obtem uma referencia para o alertDialog
		builder.setTitle(title);

		// A mensagem do dialog
		builder.setMessage(message);

		// Adiciona o botao pretendido
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// Empty handler: pressing the button only closes the dialog.
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		android.app.AlertDialog alertDialog = builder.create();
		// Any exception from show(), for example when the window is no longer valid, is ignored so
		// the caller carries on.
		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Registration id sent by sendRegistrationIdTFoBackend and stored locally once the server
	 * confirms it.
	 */
	String regid;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	AtomicInteger msgId = new AtomicInteger();

	/**
	 * Pending notification ids take priority, in this order: messages, appointments, media
	 * content, class, questionnaire. Without any of them, the saved title may be restored. Then an
	 * empty title with firstTimeMenu true opens VirtualGymMenu for result code 1, a non-empty
	 * title is selected in the drawer, and otherwise the saved title is loaded and selected only
	 * if it is Plano Treino.
	 */
	public void initMain() {

		SharedPreferences prefs = getSharedPreferences(getApplicationContext());

		if (messageToRead != null) {
			mTitle = MenuTitles.title_Notifications;
			callSelectItemDrawer();
		} else if (messageToReadAppointments != null) {
			mTitle = MenuTitles.title_marcacoes;
			callSelectItemDrawer();
		} else if (idConteudosMedia != null) {
			mTitle = MenuTitles.title_Content;
			callSelectItemDrawer();
		} else if ((fk_idFuncionariosAtividadesGrupo != null) && (data_atividade != null) && (Message != null)) {
			mTitle = MenuTitles.title_Mapa_de_Aulas;
			callSelectItemDrawer();
		} else if (fk_idQuestionarios != null) {
			mTitle = MenuTitles.title_inquiries;
			callSelectItemDrawer();
		} else {
			if (mainActivityExists) {
				mTitle = prefs.getString("mTitle", MenuTitles.title_Plano_Treino);
			}

			if (valueOfBundleLogin.equals("mainActivityExist")) {
				mTitle = prefs.getString("mTitle", MenuTitles.title_Plano_Treino);
			}

			// Relies on mTitle being non-null. onCreate sets it to an empty string, so "" with
			// firstTimeMenu true is the first-entry case.
			if (mTitle.toString().length() == 0 && ConstantsNew.firstTimeMenu) {

				// Clearing the flag before starting the menu means a later initMain with an empty
				// title takes the last branch instead of opening the menu again.
				ConstantsNew.firstTimeMenu = false;

				Log.i("Entrei no menu", "" + mTitle.toString().length());

				Intent virtualGymMenuActivity = new Intent(this, VirtualGymMenu.class);
				virtualGymMenuActivity.putExtra("nomePlano", nomePlano);
				virtualGymMenuActivity.putExtra("dataFinalizacaoPlano", dataFinalizacaoPlano);
				virtualGymMenuActivity.putExtra("tipoPlanoTreino", tipoPlanoTreino);
				virtualGymMenuActivity.putExtra("esquema", esquema);

				virtualGymMenuActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The menu's answer comes back in onActivityResult as "result_selected_item", and
				// that value becomes the new title and drawer selection.
				startActivityForResult(virtualGymMenuActivity, 1);
			} else if (mTitle.toString().length() != 0) {
				callSelectItemDrawer();
			} else {

				mTitle = prefs.getString("mTitle", MenuTitles.title_Plano_Treino);
				if (mTitle.equals(MenuTitles.title_Plano_Treino)) {
					callSelectItemDrawer();
				}
			}
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Both values go into the same private file that every other preference call in this class
		// uses.
		final SharedPreferences prefs = getSharedPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.apply();
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// A NameNotFoundException for the app's own package is turned into an unchecked
		// RuntimeException, so callers need no handling.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package descricao: " + e);
		}
	}


	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getSharedPreferences(Context context) {
		// The context argument is not used. Every call returns this activity's private
		// "com.virtualgym" file.
		return getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
	}

	/* Chamada ao Web Service para guardar os dados do token gcm no servidor que serão utilizados*/
	private void sendRegistrationIdTFoBackend() throws JSONException {

		// Body is numSocio plus regid. regid must already be set when this runs, or a null is
		// sent.
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("numSocio", numSocio);
		jsonParams.put("gcm_reg_id", regid);
		StringEntity entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);

		RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.postJson(this, Constants.BASE_URL, "apiPushNotifications.php?method=addClientGCM", entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject jsonResponse = new JSONObject(stringResponse);
					if (jsonResponse.has("status")) {
						// Same renewal path as NotificacaoDiaTreino, but it records 1.
						// onTokenChange has no action for 1.
						if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {

							mAccessTokenUtilities = AccessTokenUtilities.getInstance();
							mAccessTokenUtilities.registerObserver(MainActivity.this);
							((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(MainActivity.this, getApplicationContext(), progressDialog);

							lastRestRequest = 1;

							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		/* Returns if it was successful or not. */
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(stringResponse);
					// Only the value "1" leads to saving the id locally, through the context field
					// set in onCreate. Failures in onFailure are silent.
					String jsonData = jsonResponse.getString("successaddClientGCM");
					if (Integer.parseInt(jsonData) == 1) {
						storeRegistrationId(context, regid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	public void callSelectItemDrawer() {

		try {
			// Calls the superclass onPostResume directly. Any exception from it is ignored, so the
			// drawer update below still runs.
			super.onPostResume();
		} catch (Exception e) {
		}
		try {
			// Linear scan over the drawer titles. If several entries match, the last one wins.
			// With no match, mCurrentSelectedPosition keeps its old value, so setItem selects the
			// previous entry again.
			for (int i = 0; i < mNavigationDrawerFragment.mAdapter.mData.size(); i++) {
				if (mNavigationDrawerFragment.mAdapter.mData.get(i).equals(mTitle)) {
					mNavigationDrawerFragment.mCurrentSelectedPosition = i;
				}
			}

			mNavigationDrawerFragment.setItem();
		} catch (Exception e) {
		}
	}

	/**
	 * Matching is a substring test on "navigationdrawer.MainActivity". Below Lollipop it inspects
	 * the base activity of the single most recent running task. From Lollipop on it checks the
	 * base intent of each of this app's own tasks. Any Throwable is logged and yields false.
	 */
	public Boolean checkIfExistMainActivityOnStack() {

		try {
			int currentapiVersion = Build.VERSION.SDK_INT;

			Log.i("Prefs versão:", "" + Build.VERSION.SDK_INT);

			if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
				ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);

				for (ActivityManager.RunningTaskInfo aTask : alltasks) {

					Log.i("Main activity =", "===============================");
					Log.i("Main activity =", "aTask.baseActivity: " + aTask.baseActivity.flattenToShortString());
					Log.i("Main activity =", "aTask.baseActivity: " + aTask.baseActivity.getClassName());
					Log.i("Main activity =", "aTask.topActivity: " + aTask.topActivity.flattenToShortString());
					Log.i("Main activity =", "aTask.topActivity: " + aTask.topActivity.getClassName());
					Log.i("Main activity =", "===============================");

					if (aTask.baseActivity.flattenToShortString().contains("navigationdrawer.MainActivity")) {
						return true;

					}
				}
			} else {
				ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

				List<ActivityManager.AppTask> tasks = manager.getAppTasks();

				if (!tasks.isEmpty()) {
					for (ActivityManager.AppTask task : tasks) {
						Log.i("Task :", (task.getTaskInfo().baseIntent.getComponent().getClassName().toString()));
						if (task.getTaskInfo().baseIntent.getComponent().getClassName().toString().contains("navigationdrawer.MainActivity")) {
							return true;
						}
					}
				}
			}

		} catch (Throwable t) {
			Log.i("MAINACTIVITY", "Throwable caught: " + t.getMessage(), t);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any successful result with data, except the supplementation recommendations request, may
		// carry "result_selected_item", which then becomes the title and the drawer selection.
		if (resultCode == RESULT_OK && data != null && requestCode != ConstantsNew.VirtualGymSupplementationRecommendationsActivityRequest) {
			String s = data.getStringExtra("result_selected_item");
			mTitle = s;
			if (s != null) {
				callSelectItemDrawer();

			}
		}
		// For request code 65537 without a notification title, the picture is read from "temp.jpg"
		// in the app's external pictures folder. Decoding or scaling errors are caught and only
		// printed.
		if (requestCode == 65537 && resultCode == RESULT_OK) {
			if (data == null || data.getStringExtra("result_selected_item_Notifications") == null) {
				File f = new File(getExternalFilesDir(
						Environment.DIRECTORY_PICTURES).toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				try {
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

					Bitmap bmp = BitmapFactory.decodeFile(
							f.getAbsolutePath(), btmapOptions);

					// Both images are derived from the full-size bitmap: a thumbnail of at most
					// 512 pixels and a round image of at most 220 pixels. The drawer receives both
					// together.
					Bitmap thumbnail = getResizedBitmap(bmp, 512);
					Bitmap roundThumbnail = getRoundedShape(bmp);

					mNavigationDrawerFragment.setImageParams(roundThumbnail, thumbnail);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String s = data.getStringExtra("result_selected_item_Notifications");
				mTitle = s;
			}
		}
			// Request code 65538 carries either a notification title or a content URI. The URI is
			// read through MediaStore and turned into the same pair of images as above.
			if (requestCode == 65538 && resultCode == RESULT_OK) {
				if (data.getStringExtra("result_selected_item_Notifications") != null) {
					String s = data.getStringExtra("result_selected_item_Notifications");
					mTitle = s;
				} else {
					try {
						Bitmap bmp = MediaStore.Images.Media
								.getBitmap(getApplicationContext().getContentResolver(),
										data.getData());

						Bitmap thumbnail = getResizedBitmap(bmp, 512);
						Bitmap roundThumbnail = getRoundedShape(bmp);

						mNavigationDrawerFragment.setImageParams(roundThumbnail, thumbnail);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * Scales the longer side to maxSize and keeps the aspect ratio, truncating the other side. A
	 * 1024x768 image gives ratio 1.333, so width becomes 512 and height becomes 384. A 600x900
	 * image gives 512 high and 341 wide. A square image takes the else branch and becomes 512x512.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Same sizing rule with a fixed 220 limit, then a circular clip. For 1024x768 the target is
	 * 220x165, the centre is (109.5, 82) and the radius is 82.5. The new ARGB_8888 bitmap starts
	 * transparent, so everything outside the circle stays transparent.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = scaleBitmapImage.getWidth();
		int targetHeight = scaleBitmapImage.getHeight();
		int maxSize = 220;

		float bitmapRatio = (float) targetWidth / (float) targetHeight;
		if (bitmapRatio > 1) {
			targetWidth = maxSize;
			targetHeight = (int) (targetWidth / bitmapRatio);
		} else {
			targetHeight = maxSize;
			targetWidth = (int) (targetHeight * bitmapRatio);
		}

		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);
		canvas.clipPath(path);

		Bitmap sourceBitmap = scaleBitmapImage;
		// The whole source is squeezed into the target rectangle, so the clip shows a downscaled
		// image and does not crop it to a square.
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Runs the drawer setup again, as returnFromTrainingData needs after a sub-option changes.
	 */
	public void restore() {
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	/**
	 * Position of the section currently shown. The value -1 marks that the user already agreed to
	 * leave the supplementation cart, so the cart check is skipped on the repeated call.
	 */
	int lastpositionNav;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		// Saved first, even when the selection ends in a dialog, so changedBySubMenu can replay
		// it.
		lastSelectedItem = position;
		// update the main content by replacing fragments
		if (mNavigationDrawerFragment.mAdapter.mData.get(position).equals(MenuTitles.title_Sair)) {
			showExitDialog();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();

			try {

				// Leaving the old supplementation section with items in the cart asks for
				// confirmation. "Yes" sets -1 and repeats the selection. "No" moves the drawer
				// highlight back to supplementation. The return waits for the answer, and any
				// exception, such as a different fragment in the container, skips the check.
				if ((lastpositionNav != -1) && (mTitle.equals(MenuTitles.title_Lista_Suplementacao) || mTitle.equals(getString(R.string.title_Lista_Suplementacao_fav)))) {
					int shoppingcartsize = ((VirtualGymSupplementationActivity) getSupportFragmentManager().findFragmentById(R.id.container)).shoppingcartSize();

					if (shoppingcartsize > 0) {
						new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.leave_shopping_cart_dialog_title)).setMessage(getString(R.string.leave_shopping_cart_dialog_message)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								lastpositionNav = -1;
								onNavigationDrawerItemSelected(position);
								invalidateOptionsMenu();
							}

						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								for (int i = 0; i < mNavigationDrawerFragment.mAdapter.mData.size(); i++) {
									if (mNavigationDrawerFragment.mAdapter.mData.get(i).equals(MenuTitles.title_Lista_Suplementacao)) {
										mNavigationDrawerFragment.mCurrentSelectedPosition = i;
									}
								}
								mNavigationDrawerFragment.mAdapter.notifyDataSetChanged();
							}
						}).show();// Se pertence à lista de Suplementação, verificamos se ha favoritos no carrinho
						return;
					}
				}
			} catch (Exception e) {
			}

			Fragment newFragment = null;

			// The current fragment is hidden in its own transaction before the section branch
			// below replaces it.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			transaction.commit();

			// The title always comes from the drawer data at this position. Every branch below
			// keys off this string.
			mTitle = mNavigationDrawerFragment.mAdapter.mData.get(position);
			SharedPreferences prefs = getSharedPreferences(getApplicationContext());
			// While "openNPSOnLogin" is 1 and both questionnaire ids are stored, the survey is
			// shown on every drawer selection.
			if (prefs.getInt("openNPSOnLogin",0) == 1 && prefs.contains("idQuestionariosNPS") && prefs.contains("idTipoQuestionarioNPS")){
				LayoutUtilities.showNPSInquiry(this, prefs.getInt("idQuestionariosNPS",-1), prefs.getInt("idTipoQuestionarioNPS",-1));
			}

			SharedPreferences.Editor editorPrefs = prefs.edit();

			if (mTitle.equals(MenuTitles.title_Plano_Treino)) { // Plano de Treino

				mTitle = MenuTitles.title_Plano_Treino;
				editorPrefs.putString("mTitle", mTitle.toString());
				String subOption = prefs.getString(MenuTitles.title_Plano_Treino + "_Option", "");

				// An empty sub-option is treated as "1", but that value is not written back.
				if (subOption.equals("")) {
					subOption = "1";
				}

				editorPrefs.apply();

				// The training data button wins. Otherwise, if the stored sub-option is still the
				// training-data label and an "old_" value exists, the old value is put back, so
				// the exercise list opens with its earlier sub-option.
				if (fromDataButton) {

					newFragment = new VirtualGymTrainingDataActivity();
				} else if (prefs.contains("old_" + mTitle + "_Option") && subOption.equals(getString(R.string.sub_option_train_data))) {

					subOption = prefs.getString("old_" + mTitle + "_Option", "");
					prefs.edit().putString(mTitle + "_Option", subOption).apply();
				}

				if (!fromDataButton) {
					newFragment = new VirtualGymListExercisesActivity();
				}


				fromDataButton = false;

				// By this point exactly one of the two branches above has assigned newFragment.
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Notifications)) { // Notificacoes

				mTitle = MenuTitles.title_Notifications;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new VirtualGymListNotificationsActivity();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Avaliacao_Fisica)) { // Avaliacao Fisica

				mTitle = MenuTitles.title_Avaliacao_Fisica;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new VirtualGymPhysicalCondictionData();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_info_pt)) { // Informacao PT

				mTitle = MenuTitles.title_info_pt;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new VirtualGymPTInfoActivity();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Mapa_de_Aulas)) { // Mapa de Aulas

				mTitle = MenuTitles.title_Mapa_de_Aulas;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();
				newFragment = new VirtualGymOnlineReservActivity();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Lista_Suplementacao)) { // Lista de Suplementacao

				if (ConstantsNew.newSupplementation) {
					mTitle = MenuTitles.title_Lista_Suplementacao;
					editorPrefs.putString("mTitle", mTitle.toString());
					editorPrefs.commit();

					newFragment = new VirtualGymSupplementationNewActivity();
					fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				} else {

					// In the old supplementation screen, selecting the entry already shown returns
					// that fragment to screen 1 and exits early. The title, the saved title and
					// the bar are left unchanged.
					if (position == lastpositionNav) {
						((VirtualGymSupplementationActivity) getSupportFragmentManager().findFragmentById(R.id.container)).startSecondActivity(1);
						lastpositionNav = position;
						return;
					} else {

						mTitle = MenuTitles.title_Lista_Suplementacao;
						editorPrefs.putString("mTitle", mTitle.toString());
						editorPrefs.commit();

						newFragment = new VirtualGymSupplementationActivity();
						fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
					}
				}
			} else if (mTitle.equals(MenuTitles.title_Plano_Alimentar)) { // Plano Alimentar
				mTitle = MenuTitles.title_Plano_Alimentar;

				editorPrefs.putString("mTitle", mTitle.toString());

				// "typeOfNutritionPlan" picks the fragment family. "new" and "newest" also honour
				// a sub-option, which defaults to sub_option_plano_alimentar and is saved when
				// empty. With "newest" and an empty option, the default is written and
				// VirtualGymFoodPlanNewActivity opens. The shopping-list option opens
				// VirtualGymShoppingList in either family.
				if (prefs.getString("typeOfNutritionPlan", "").equals("new")) {
					String subOption = prefs.getString(MenuTitles.title_Plano_Alimentar + "_Option", "");
					if (subOption.equals("")) {
						editorPrefs.putString(MenuTitles.title_Plano_Alimentar + "_Option", getString(R.string.sub_option_plano_alimentar));
						subOption = getString(R.string.sub_option_plano_alimentar);
					}
					editorPrefs.apply();

					if (subOption.equals(getString(R.string.sub_option_plano_alimentar))) {
						newFragment = new VirtualGymFoodPlanActivity();
					} else if (subOption.equals(getString(R.string.sub_option_lista_compras))) {
						newFragment = new VirtualGymShoppingList();
					} else {
						newFragment = new VirtualGymFoodPlanActivity();
					}


				} else if (prefs.getString("typeOfNutritionPlan", "").equals("old")) {
					newFragment = new VirtualGymFoodPlanOldActivity();
				} else if (prefs.getString("typeOfNutritionPlan", "").equals("newest")) {
					newFragment = new VirtualGymFoodPlanNewActivity();
					String subOption = prefs.getString(MenuTitles.title_Plano_Alimentar + "_Option", "");
					if (subOption.equals("")) {
						editorPrefs.putString(MenuTitles.title_Plano_Alimentar + "_Option", getString(R.string.sub_option_plano_alimentar));
						subOption = getString(R.string.sub_option_plano_alimentar);
					}
					editorPrefs.apply();

					if (subOption.equals(getString(R.string.sub_option_plano_alimentar))) {
						newFragment = new VirtualGymFoodPlanNewActivity();
					} else if (subOption.equals(getString(R.string.sub_option_lista_compras))) {
						newFragment = new VirtualGymShoppingList();
					} else {
						newFragment = new VirtualGymFoodPlanNewActivity();
					}
				}
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Lista_Compras)) { // Lista de Compras
				mTitle = MenuTitles.title_Lista_Compras;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new VirtualGymShoppingList();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Metas)) { // Metas

				mTitle = MenuTitles.title_Metas;

				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new VirtualGymGoalsActivity();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_marcacoes)) { // Marcacoes

				mTitle = MenuTitles.title_marcacoes;
				editorPrefs.putString("mTitle", mTitle.toString());

				String subOption = prefs.getString(MenuTitles.title_marcacoes + "_Option", "");

				// An empty sub-option is written as sub_option_marcacoes. The history option opens
				// the history list, and any other value falls back to the appointments list.
				if (subOption.equals("")) {
					editorPrefs.putString(MenuTitles.title_marcacoes + "_Option", getString(R.string.sub_option_marcacoes));
					subOption = getString(R.string.sub_option_marcacoes);
				}

				editorPrefs.apply();

				if (subOption.equals(getString(R.string.sub_option_marcacoes))) {
					newFragment = new VirtualGymListAppointments();
				} else if (subOption.equals(getString(R.string.sub_option_historico))) {
					newFragment = new VirtualGymListHistoryActivity();
				} else {
					newFragment = new VirtualGymListAppointments();
				}

				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Definições)) { // Definicoes
				mTitle = MenuTitles.title_Definições;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new SettingsFragment();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			} else if (mTitle.equals(MenuTitles.title_ShareApp)) { // Share App

				mTitle = MenuTitles.title_ShareApp;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();


				newFragment = new VirtualGymShareApp();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			} else if (mTitle.equals(MenuTitles.title_inquiries)) { // Questionarios

				mTitle = MenuTitles.title_inquiries;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();

				newFragment = new VirtualGymInquiryHistory();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

			} else if (mTitle.equals(MenuTitles.title_Content)) { // Conteudos Multimedia
				mTitle = MenuTitles.title_Content;
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();
				newFragment = new VirtualGymMultimediaContent();
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			} else if (mTitle.equals(MenuTitles.title_Sair)) {  // Sair
				showExitDialog();
			} else if (MenuTitles.extraTitleLinks.containsKey(mTitle)) {
				editorPrefs.putString("mTitle", mTitle.toString());
				editorPrefs.commit();
				Bundle bundle = new Bundle();
				bundle.putString("url", MenuTitles.extraTitleLinks.get(mTitle));
				newFragment = new VirtualGymGenericWebViewFragment();
				newFragment.setArguments(bundle);
				fragmentManager.beginTransaction().replace(R.id.container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			}

			// Reached only when no branch returned early, so a cart dialog or a repeated
			// supplementation tap leaves the previous position recorded.
			lastpositionNav = position;
			restoreActionBar();
		}
	}

	/**
	 * Builds a new custom title view on every call. When mainActivityExists, only the saved title
	 * is shown. Otherwise the subtitle comes from "<title>_Option", with Plano Treino defaulting
	 * to "1", or to "2" when plans can be created. All exceptions, such as a missing action bar,
	 * are swallowed.
	 */
	public void restoreActionBar() {

		try {
			SharedPreferences prefs = getSharedPreferences(getApplicationContext());
			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = inflator.inflate(R.layout.clickable_title, null);

			actionBar.setCustomView(v);

		/* set text */
			TextView title = (TextView) v.findViewById(R.id.clickableTitleText);
			TextView subTitle = (TextView) v.findViewById(R.id.clickableSubTitleText);
			Log.i("mTitle valor =", "" + mTitle);

			if (mainActivityExists) {
				title.setText(prefs.getString("mTitle", getString(R.string.app_name)));
			} else {

				String defaultOption = "";
				// Plano de Treino
				if (mTitle.equals(MenuTitles.title_Plano_Treino)) {
					defaultOption = "1";

					if (CustomSubOptionsMenuApdater.canCreatePlans) {
						defaultOption = "2";
					}
				}

				String mTitleOption = prefs.getString(mTitle + "_Option", defaultOption);

				// A numeric option is an index into label keys. If "X_Option" is "2" and
				// "X_Option_2" is "Legs", the subtitle shows "(Legs)". A missing label gives an
				// empty string and hides the subtitle.
				if (isInteger(mTitleOption)) {
					mTitleOption = prefs.getString(mTitle + "_Option_" + mTitleOption, "");
				}

				title.setText(mTitle);

				// The subtitle is hidden when there is no option, when the option repeats the
				// title, or when it is "-", which marks a section without a sub-menu.
				if ((mTitleOption.equals("")) || (mTitleOption.equals(mTitle)) || (mTitleOption.equals("-"))) { // caso seja - nao ha submenu
					subTitle.setVisibility(View.GONE);
				} else {
					subTitle.setVisibility(View.VISIBLE);
					subTitle.setText("(" + mTitleOption + ")");
				}


				// Only Plano Treino, unless its option is "-", and the appointments section get
				// the clickable title with a drop-down. Every other section closes the overlay.
				if ((mTitle.equals(MenuTitles.title_Plano_Treino) && !mTitleOption.equals("-")) || mTitle.equals(MenuTitles.title_marcacoes)) {  // caso seja - nao ha submenu

					setSubOptionsMenu();
				} else {
					listViewFragmentOptions.setVisibility(View.GONE);
				}
			}

			// "mTitleCorrect" is a one-shot override. It replaces mTitle and the bar title, then
			// it is removed so it applies only once.
			if (prefs.contains("mTitleCorrect")) {

				mTitle = prefs.getString("mTitleCorrect", "");
				actionBar.setTitle(prefs.getString("mTitleCorrect", ""));
				prefs.edit().remove("mTitleCorrect").commit();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Requires the custom view set by restoreActionBar. Tapping the title toggles the overlay. On
	 * opening, the Plano Treino options are reloaded from preferences, and any exception during
	 * that is ignored while the overlay stays visible.
	 */
	public void setSubOptionsMenu() {


		ActionBar actionBar = getSupportActionBar();

		View v = actionBar.getCustomView();
		View clickableTitleImage = v.findViewById(R.id.clickableTitleImage);
		clickableTitleImage.setVisibility(View.VISIBLE);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listViewFragmentOptions.getVisibility() == View.GONE) {
					listViewFragmentOptions.setVisibility(View.VISIBLE);
					try {
						SharedPreferences prefs = getSharedPreferences(getApplicationContext());
						VirtualGymListExercisesActivity activity = ((VirtualGymListExercisesActivity) getSupportFragmentManager().findFragmentById(R.id.container));

						CustomSubOptionsMenuApdater.reloadAfterReading(MainActivity.this, MenuTitles.title_Plano_Treino, prefs, true);
					} catch (Exception e) {
					}

				} else {
					listViewFragmentOptions.setVisibility(View.GONE);
				}
			}
		});
	}

	public void closeSubMenu() {

		listViewFragmentOptions.setVisibility(View.GONE);
	}

	/**
	 * The adapter is supplied by the caller. This method only attaches it to the overlay list.
	 */
	public void setSubOptions(ListAdapter listAdapter) {
		listViewFragmentOptionsList.setAdapter(listAdapter);
	}

	/**
	 * Replays the last drawer position so the section's fragment is rebuilt with whatever
	 * sub-option was just stored.
	 */
	public void changedBySubMenu() {
		onNavigationDrawerItemSelected(lastSelectedItem);
	}

	public void goToTrainingData() {

		SharedPreferences prefs = getSharedPreferences(getApplicationContext());

		SharedPreferences.Editor editorPrefs = prefs.edit();

		// Uses the field mTitle to save the current option under "old_<title>_Option", which
		// returnFromTrainingData reads back later.
		editorPrefs.putString("old_" + this.mTitle + "_Option", prefs.getString(this.mTitle + "_Option", ""));

		// This local shadows the field and takes the saved title instead. If no title is saved,
		// apply is never called, so neither write happens and nothing changes.
		String mTitle = prefs.getString("mTitle", "");

		if (!mTitle.equals("")) {
			editorPrefs.putString(mTitle + "_Option", getString(R.string.sub_option_train_data));
			editorPrefs.apply();
			fromDataButton = true;
			changedBySubMenu();
		}
	}

	/**
	 * "2" gives true. "-", "", null and values outside the int range such as "99999999999" give
	 * false.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.parseInt(s);

			// s is a valid integer

			isValidInteger = true;
		} catch (NumberFormatException ex) {
			// s is not an integer
		} catch (NullPointerException ex) {
			// s is null
		}

		return isValidInteger;
	}

	public void startProgressDialog(String message) {

		try {
			// Replaces the shared dialog reference. Any failure to show it, for example while the
			// activity is finishing, is ignored.
			progressDialog = ProgressDialog.show(MainActivity.this, "", message);
		} catch (Exception e) {
		}
	}

	public void dismissProgressDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void updateNotificationsNumber() {

		mNavigationDrawerFragment.getUnreadNotificationsOfClient();

	}

	@Override
	public void onTokenChange(Integer res) {
		// 1 means the token was renewed, and only request 2 is re-sent. Any other result removes
		// the saved password and title and returns to login. Unlike logout, this path keeps the
		// plan singleton and the firstTimeMenu flag.
		if (res == 1) {
			switch (lastRestRequest) {
				case 1:

					break;
				case 2:
					try {
						NotificacaoDiaTreino();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:

					break;
			}
		} else {
			SharedPreferences prefs = getSharedPreferences(getApplicationContext());
			prefs.edit().remove("password").commit();
			prefs.edit().remove("mTitle").commit();
			Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
			loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(loginScreen);
		}
	}
}
