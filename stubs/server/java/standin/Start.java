// The app's start here, where Robolectric is its host (tools/start.sh runs it): starts the
// stand-ins, does the host's part (AppHost), opens the launcher activity as Android would and
// prints what the screen shows. Then it reads a user's actions from standard input, one a line:
//   type <view id> <text>    tap <view id or text>    menu <item id>    back    show    quit
// and prints the screen after each.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity screen;

    @Test
    public void run() throws Exception {
        AppHost.prepare();
        screen = AppHost.launch();
        AppHost.idleFor(500);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            View root = rootInFront();
            switch (words[0]) {
                case "type":
                    ((EditText) find(root, words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "tap":
                    View view = find(root, line.trim().substring(4));
                    if (view != null) view.performClick();
                    break;
                case "menu":
                    shadowOf(screen).clickMenuItem(screen.getResources().getIdentifier(words[1], "id", screen.getPackageName()));
                    break;
                case "back":
                    screen.onBackPressed();
                    break;
                default:
                    break;
            }
            Activity next = AppHost.next(screen, 3000);
            if (next != null) screen = next;
            AppHost.idleFor(500);
            show();
        }
    }

    private View rootInFront() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    /** The shown view whose id name or text is the given word. */
    private View find(View view, String word) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() != View.NO_ID && word.equals(idName(view))
                || view instanceof TextView && word.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show() {
        System.out.println("==== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText))
            System.out.println("  [" + (view.getId() == View.NO_ID ? "" : idName(view)) + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
