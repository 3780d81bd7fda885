/*
 * Picasso transformation that cuts the largest centred square out of the source and draws it as an
 * anti-aliased filled circle on a new transparent bitmap, recycling the intermediate bitmaps.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * CircleTransform transformação do Picasso que recorta a imagem num círculo (fotografias dos profissionais).
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets centre the square: a 300x200 source gives size 200, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		// The crop can be the source bitmap itself, which the shader still needs, so it is only
		// recycled when a new one was made.
		if (squared != source) {
			source.recycle();
		}

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);

		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);

		squared.recycle();
		return output;
	}

	@Override
	public String key() {
		return "circle";
	}
}
