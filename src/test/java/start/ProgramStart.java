package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a program under Robolectric, its host here: the launcher goes through create, start and
 * resume with the stub server running, the main looper is idled past the start's delays, then the
 * texts on the screen are printed and a screenshot is saved under target/. Not part of the plain
 * test run (the name matches no test pattern); the README names the command for each program.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart extends StubServerCase {

	@Test
	public void bridalor() throws Exception {
		show(Robolectric.buildActivity(org.bridalor.android.ui.IntroActivity.class).setup().get(), "bridalor");
	}

	@Test
	public void abooka() throws Exception {
		show(Robolectric.buildActivity(com.welvador.abooka.AbookaMain_Activity.class).setup().get(), "abooka");
	}

	private static void show(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getPath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
