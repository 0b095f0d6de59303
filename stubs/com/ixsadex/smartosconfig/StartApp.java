package com.ixsadex.smartosconfig;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's part, for a machine with no Android device: Robolectric is the host. It pairs
 * the receiver stand-in (an RTKITE) with Bluetooth on, starts PrincipalActivity as the launcher
 * does and writes a picture of its screen to target/StartApp.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		new ReceiverStandIn("SMARTOS 1.2.0", "SKR0V00001").emparejar("RTKITE receiver", "00:11:22:33:44:55");
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View pantalla = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(bitmap));
		File archivo = new File("target/StartApp.png").getAbsoluteFile();
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Screen of PrincipalActivity: " + archivo);
	}
}
