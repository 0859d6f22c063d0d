/*
 * Drives the app end to end under Robolectric with native graphics, so bitmaps really decode, draw
 * and compare. Helpers open the menu, follow each started intent into the next activity, answer
 * picker requests with generated pictures, and wait for the AsyncTasks the activities start. Tests
 * run from the menu through the input checks and each editor to saving and the result screen, and
 * they check updates against a local HTTP server. EditManager.editType is a static shared across
 * tests, set by clicking a menu button.
 */
package com.mm.miaoome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.miaoome.editor.EditManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * Kept in type order: eachButtonSetsItsType expects a click on BUTTONS[i] to set editType to
     * i, so reordering breaks that test.
     */
    private static final int[] BUTTONS = {R.id.btnFgz, R.id.btnFgzWithShape, R.id.btnTz, R.id.btnXKZ,
            R.id.btnBlend, R.id.btnHzh, R.id.btnCard, R.id.btnMovie};

    private static MainActivity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mm.miaoome");
        // setup carries the activity through create, start and resume; waitForTasks then lets
        // tasks queued at launch finish and post their results.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitForTasks();
        return main;
    }

    /**
     * Opens a fresh menu and clicks one type button, returning the InputActivity that the click
     * starts.
     */
    private static InputActivity input(int buttonId) throws Exception {
        MainActivity main = launch();
        click(main, buttonId);
        return next(main, InputActivity.class);
    }

    /** Starts the activity that `from` asked for, which must be a `cls`. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity, and null once there is none.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Builds the target from the intent exactly as sent, so its extras match what the app
        // passed.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Clicks a picker button, takes the chooser intent it started, and answers it with RESULT_OK
     * carrying the picture, as a gallery would. The chooser is returned so a test can answer it
     * again.
     */
    private static Intent pick(Activity activity, int buttonId, Uri picture) {
        click(activity, buttonId);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        return chooser;
    }

    /**
     * Writes a solid-colour PNG of the given size to a temp file and returns its file Uri, which
     * the ContentResolver can open.
     */
    private static Uri picture(int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * The cast assumes the view was given a bitmap, as setImageBitmap does.
     */
    private static Bitmap shown(Activity activity, int imageViewId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A refused continue must show the given toast and start nothing.
     */
    private static void refuses(Activity input, int toastId) {
        click(input, R.id.btn2EditActivity);
        assertEquals(input.getString(toastId), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    private static void waitForTasks() throws Exception {
        // The serial executor runs tasks one at a time in order, so once this empty task finishes,
        // every AsyncTask queued before it has finished too. Idling the main looper then runs
        // their onPostExecute. A task whose onPostExecute starts another task needs a second call.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        // Fails after 10 seconds instead of hanging when a task blocks.
        done.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog startWithVersionFile(byte[] versionFile) throws Exception {
        // The server lives only for this launch; launch waits for queued tasks, so any dialog
        // exists before the server stops.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/version.properties", exchange -> {
            exchange.sendResponseHeaders(200, versionFile.length);
            exchange.getResponseBody().write(versionFile);
            exchange.close();
        });
        server.start();
        try {
            launch();
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            // Stopping in finally frees the port for the next test even when launch throws.
            server.stop(0);
        }
    }

    @Test
    public void launcherOpensMenuWithActionBarAndLabelledButtons() throws Exception {
        MainActivity main = launch();
        assertTrue(main.getSupportActionBar().isShowing());
        for (int id : BUTTONS) {
            assertTrue(((TextView) main.findViewById(id)).getText().length() > 0);
        }
    }

    @Test
    public void newerVersionOnServerOffersItsDownload() throws Exception {
        // The title and url checks below read back values that come from this stub file through
        // UpdateManager's dialog.
        AlertDialog dialog = startWithVersionFile(Files.readAllBytes(Paths.get("stubs/update/version.properties")));
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8765/miaoome-1.1.apk", view.getDataString());
    }

    @Test
    public void sameVersionOrNoServerShowsNothing() throws Exception {
        // A version file with the same versionCode must show nothing. The second launch runs with
        // no server at all, where the failed fetch must also show nothing.
        assertNull(startWithVersionFile("versionCode=1\n".getBytes()));
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachButtonSetsItsTypeAndInputShowsItsFields() throws Exception {
        // Each iteration opens a fresh menu, so the type seen comes from that single click.
        for (int type = 0; type < BUTTONS.length; type++) {
            input(BUTTONS[type]);
            assertEquals(type, EditManager.editType);
        }
        InputActivity input = input(R.id.btnTz);
        assertEquals("请输入文字(最多4行)", ((TextView) input.findViewById(R.id.etText)).getHint().toString());
        input = input(R.id.btnBlend);
        assertEquals(View.VISIBLE, input.findViewById(R.id.textView2).getVisibility());
        click(input, R.id.btnBack);
        assertTrue(input.isFinishing());
    }

    @Test
    public void pickedPictureShowsAsThumbnailAndCancelKeepsIt() throws Exception {
        InputActivity input = input(R.id.btnFgz);
        Intent chooser = pick(input, R.id.openGalleryBtn, picture(Color.RED, 600, 400));
        // The picker request arrives wrapped in a chooser; its EXTRA_INTENT holds the GET_CONTENT
        // request for images.
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        Bitmap thumb = shown(input, R.id.ivThumb);
        // A 600x400 picture must come back as a thumbnail no larger than 150 on either side.
        assertTrue(thumb.getWidth() <= 150 && thumb.getHeight() <= 150);
        // A cancelled second pick must leave the same thumbnail bitmap in place.
        shadowOf(input).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(thumb, shown(input, R.id.ivThumb));
    }

    @Test
    public void bigAndSmallTextNeedAPictureAndAreHandedOn() throws Exception {
        InputActivity input = input(R.id.btnFgz);
        // The checks go in order: picture, then big text, then small text. Each refusal is checked
        // before the field it names is filled.
        refuses(input, R.string.no_choose_bg);
        Uri picture = picture(Color.RED, 60, 40);
        pick(input, R.id.openGalleryBtn, picture);
        // The test expects a lone space to count as no big text.
        type(input, R.id.etTextBig, " ");
        refuses(input, R.string.no_input_big);
        type(input, R.id.etTextBig, "大字很多的");
        refuses(input, R.string.no_input_small);
        type(input, R.id.etText, " 小字 ");
        click(input, R.id.btn2EditActivity);
        Intent edit = next(input, EditActivity.class).getIntent();
        assertEquals(picture.toString(), edit.getStringExtra("IMG_FILE"));
        // The test expects the five-character big text cut to its first four characters, and the
        // small text trimmed of its spaces.
        assertEquals("大字很多", edit.getStringExtra("STR_BIG"));
        assertEquals("小字", edit.getStringExtra("STR"));
    }

    @Test
    public void linesOfTextLoseTheirEndNewlinesAndAreHandedOn() throws Exception {
        InputActivity input = input(R.id.btnXKZ);
        Uri picture = picture(Color.RED, 60, 40);
        pick(input, R.id.openGalleryBtn, picture);
        // Six lines and a 31-character line are both refused with the same toast. The accepted
        // text must lose its leading and trailing newlines.
        type(input, R.id.etText, "1\n2\n3\n4\n5\n6");
        refuses(input, R.string.no_input_text);
        type(input, R.id.etText, "a234567890123456789012345678901");
        refuses(input, R.string.no_input_text);
        type(input, R.id.etText, "\na\nbcdef\n");
        click(input, R.id.btn2EditActivity);
        EditActivity edit = next(input, EditActivity.class);
        assertEquals("a\nbcdef", edit.getIntent().getStringExtra("STR"));
        // Only the big-and-small-text type hands on STR_BIG.
        assertFalse(edit.getIntent().hasExtra("STR_BIG"));
        waitForTasks();
        // A composed picture that differs from the plain picture shows that text was drawn.
        assertFalse(shown(edit, R.id.ivResult).sameAs(BitmapFactory.decodeFile(picture.getPath())));
    }

    @Test
    public void blendNeedsBothPicturesAndHoldsBoth() throws Exception {
        InputActivity input = input(R.id.btnBlend);
        refuses(input, R.string.no_choose_bg);
        pick(input, R.id.openGalleryBtn, picture(Color.RED, 80, 60));
        refuses(input, R.string.no_choose_blend);
        pick(input, R.id.pickBlendBtn, picture(Color.BLUE, 20, 20));
        click(input, R.id.btn2EditActivity);
        BlendActivity blend = next(input, BlendActivity.class);
        // Two waits are needed: the first load's onPostExecute starts the BLEND_FILE load, which
        // must finish before show runs.
        waitForTasks();
        waitForTasks();
        Bitmap shown = shown(blend, R.id.ivResult);
        // BlendActivity keeps the background's size and stretches the 20x20 blue picture over it
        // at half alpha. The far corner therefore mixes red and blue, and each channel must exceed
        // 100.
        assertEquals(80, shown.getWidth());
        int corner = shown.getPixel(79, 59);
        assertTrue(Color.red(corner) > 100 && Color.blue(corner) > 100);
    }

    @Test
    public void typesNotOpenYetShowTheTipAndNoContinueButton() throws Exception {
        InputActivity input = input(R.id.btnMovie);
        assertEquals(input.getString(R.string.tmp), ((TextView) input.findViewById(R.id.tip4etText)).getText().toString());
        // Not VISIBLE allows either GONE or INVISIBLE.
        assertTrue(input.findViewById(R.id.btn2EditActivity).getVisibility() != View.VISIBLE);
    }

    @Test
    public void textEditorDrawsTheTextsRedrawsChangedTextAndSaves() throws Exception {
        InputActivity input = input(R.id.btnFgz);
        Uri picture = picture(Color.GRAY, 80, 60);
        pick(input, R.id.openGalleryBtn, picture);
        type(input, R.id.etTextBig, "大");
        type(input, R.id.etText, "小");
        click(input, R.id.btn2EditActivity);
        EditActivity edit = next(input, EditActivity.class);
        waitForTasks();
        Bitmap drawn = shown(edit, R.id.ivResult);
        assertFalse(drawn.sameAs(BitmapFactory.decodeFile(picture.getPath())));
        click(edit, R.id.btnChangeText);
        InputTextActivity text = next(edit, InputTextActivity.class);
        type(text, R.id.etTextBig, "另");
        type(text, R.id.etText, "另");
        click(text, R.id.btnOk);
        // Passing InputTextActivity's result code and intent to the editor runs its
        // onActivityResult, which redraws with the new texts.
        shadowOf(edit).receiveResult(text.getIntent(), shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        Bitmap shown = shown(edit, R.id.ivResult);
        assertFalse(shown.sameAs(drawn));
        click(edit, R.id.btnSave);
        // save writes under a miaoome folder and opens ResultActivity with the file's path.
        File file = new File(next(edit, ResultActivity.class).getIntent().getStringExtra("fileName"));
        assertEquals("miaoome", file.getParentFile().getName());
        // PNG is lossless, so the saved file must decode to exactly the shown bitmap.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(shown));
    }

    @Test
    public void textEntryChecksItsFieldAndReturnsIt() {
        Intent start = new Intent().putExtra(InputTextActivity.INPUT_TYPE, InputTextActivity.INPUT_TEXT);
        InputTextActivity text = Robolectric.buildActivity(InputTextActivity.class, start).setup().get();
        click(text, R.id.btnOk);
        assertEquals(text.getString(R.string.no_input_text), ShadowToast.getTextOfLatestToast());
        type(text, R.id.etText, "小");
        click(text, R.id.btnOk);
        assertEquals("小", shadowOf(text).getResultIntent().getStringExtra("STR"));
    }

    @Test
    public void cardHoldsThePictureOnAWhiteMarginOrIsBlank() throws Exception {
        InputActivity input = input(R.id.btnCard);
        // Calling the handler directly with no picture picked gives a blank card: 600x400 plus a
        // 40-pixel margin on each side makes 680x480, and its middle, (340, 240), is white.
        input.onBtn2EditActivityClick(null);
        assertEquals(Color.WHITE, shown(next(input, EditCardActivity.class), R.id.ivResult).getPixel(340, 240));
        pick(input, R.id.openGalleryBtn, picture(Color.RED, 80, 60));
        input.onBtn2EditActivityClick(null);
        EditCardActivity card = next(input, EditCardActivity.class);
        waitForTasks();
        Bitmap shown = shown(card, R.id.ivResult);
        // (5, 5) lies in the 40-pixel margin. (60, 50) lies inside the 80x60 red picture drawn at
        // offset 40, which covers 40 to 119 across and 40 to 99 down.
        assertEquals(Color.WHITE, shown.getPixel(5, 5));
        assertEquals(Color.RED, shown.getPixel(60, 50));
    }

    @Test
    public void resultShowsSharesAndGoesHome() throws Exception {
        Uri picture = picture(Color.RED, 60, 40);
        Intent start = new Intent().putExtra("fileName", picture.getPath());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, start).setup().get();
        waitForTasks();
        assertEquals(60, ((ImageView) result.findViewById(R.id.view)).getDrawable().getIntrinsicWidth());
        assertTrue(((TextView) result.findViewById(R.id.textView)).getText().toString().contains("miaoome"));
        click(result, R.id.btnShare);
        // Sharing goes through a chooser whose inner ACTION_SEND intent must carry the file Uri as
        // EXTRA_STREAM.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(result, R.id.btnGoHome);
        next(result, MainActivity.class);
    }
}
