package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 * MyMediaController controlos do vídeo em ecrã inteiro (MediaFullScreen).
 * A tecla "voltar" fecha o ecrã do vídeo, mesmo com os controlos visíveis
 * (o MediaController normal só esconde os controlos).
 */
public class MyMediaController extends MediaController {

	private Context context;

	public MyMediaController(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				((Activity) context).onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
