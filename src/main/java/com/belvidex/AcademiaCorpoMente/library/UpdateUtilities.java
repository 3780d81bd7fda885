package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belvidex.AcademiaCorpoMente.R;

/**
 * UpdateUtilities aviso de atualização obrigatória: a versão instalada é inferior à versão mínima do servidor.
 */
public class UpdateUtilities {

	private Activity activity;

	/**
	 * UpdateUtilities
	 *
	 * @param activity ecrã de login que fez a verificação
	 */
	public UpdateUtilities(Activity activity) {
		this.activity = activity;
	}

	/**
	 * showUpdateMessage diz ao utilizador que tem de atualizar a aplicação e abre a sua página na loja.
	 * A aplicação não continua: o aviso não se fecha e o ecrã de login termina ao abrir a loja.
	 */
	public void showUpdateMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.update_required_title);
		builder.setMessage(R.string.update_required_message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.update_required_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				openStorePage();
				activity.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * openStorePage abre a página da aplicação na loja (ou no browser quando não há loja).
	 */
	private void openStorePage() {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
