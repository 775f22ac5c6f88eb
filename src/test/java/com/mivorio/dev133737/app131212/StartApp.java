/*
 * Boots one activity under Robolectric on a fixed 360x640 dp hdpi screen and records what it
 * shows. start() builds the activity from the chosen intent and lets Phone.settle() and short
 * sleeps run. It then passes the decor view to dump(), which recurses through visible children and
 * names their ids via idName(), and draws the same view into a PNG.
 */
package com.mivorio.dev133737.app131212;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the program as the phone would: the launcher activity (or the screen named by
 * -Dscreen=SimpleClassName) on a phone that runs its services (Phone), lets it settle, then writes the visible view tree with ids and
 * texts to target/screen.txt and a picture of it to target/screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Empty means the launcher entry; otherwise the value follows the package name, so a class
		// in a subpackage needs its dotted tail.
		String screen = System.getProperty("screen", "");
		Intent intent = screen.isEmpty()
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(context, Class.forName(context.getPackageName() + "." + screen));
		Phone phone = new Phone(RuntimeEnvironment.getApplication());
		// setup() runs create, start and resume and makes the window visible, so the views are
		// attached and measured before the dump.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Twenty rounds of settle and a 50 ms sleep give other threads about a second of wall time
		// to post their results.
		for(int i = 0; i < 20; i++)
		{
			phone.settle();
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		File text = new File("target/screen.txt");
		try(PrintWriter out = new PrintWriter(text, "UTF-8"))
		{
			out.println(activity.getClass().getName() + "  title: " + activity.getTitle());
			dump(root, "", out);
		}
		// createBitmap rejects a zero width or height, so an unmeasured root gives a 1x1 image
		// instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try(FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + text.getAbsolutePath() + " and " + png.getAbsolutePath());
	}

	private static void dump(View view, String indent, PrintWriter out)
	{
		// A hidden or gone view is skipped together with its whole subtree.
		if(view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
		String text = view instanceof TextView ? " \"" + ((TextView)view).getText() + "\"" : "";
		out.println(indent + view.getClass().getSimpleName() + id + text);
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++)
				dump(group.getChildAt(i), indent + "  ", out);
		}
	}

	private static String idName(View view)
	{
		try
		{
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch(Exception e)
		{
			// An id with no resource entry, such as one made in code, is printed as its number.
			return Integer.toString(view.getId());
		}
	}
}
