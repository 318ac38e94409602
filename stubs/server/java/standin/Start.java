// The app's start here, where Robolectric is its host (tools/start.sh runs it): starts the
// stand-ins, does the host's part (AppHost), opens the launcher activity as Android would and
// prints what the screen shows and the sounds the app plays. Then it reads a user's actions from
// standard input, one a line (the README's Start section lists them), and prints the screen after
// each. It keeps the screens as Android's back stack does: a screen opened over another pauses and
// stops it, a finished one is destroyed and the one below comes back to the front, its receivers
// unregistered; finishAffinity() closes the screens below the caller too. A WebView's page finishes
// loading as on a phone. While it waits, the app's clock runs with real time, as on a phone. The
// phone's storage is the checkout's phone-storage folder.
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.PhoneWebView.class, Start.TaskActivity.class})
public class Start {

    /** A screen tall enough for every row of a list or grid. */
    private static final int ROWS_HEIGHT = 100000;
    private static final String DAY = "\\d{4}-\\d\\d-\\d\\d";

    /** The open screens, the front one last, as the task's back stack holds them. */
    private final List<Activity> screens = new ArrayList<>();
    /** The intent a single-top screen gets when a cleared top brings it back. */
    private final Map<Activity, Intent> comeBackWith = new HashMap<>();
    /** The screen that registered each receiver, null for one the app had before. */
    private final Map<BroadcastReceiver, Activity> registeredBy = new HashMap<>();
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The real time up to which the app's clock has run. */
    private long clock;
    private ShadowActivity.PermissionsRequest answered;
    /** The media players the app made whose sound is not printed yet. */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Test
    public void run() throws Exception {
        AppHost.prepare();
        // the phone's storage (the motor log's PDF goes to its Download folder) is kept in the checkout, so it outlasts the run
        Path storage = Files.createDirectories(Paths.get("phone-storage").toAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        noteReceivers(null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        clock = System.currentTimeMillis();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (IOException e) {
                // the input ends
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        screens.add(AppHost.launch());
        runFor(500, () -> false);
        show();
        for (String line; !(line = nextLine()).equals("quit"); ) {
            Activity before = front();
            act(line.split(" ", 3), line);
            runFor(3000, () -> front() != before);
            runFor(500, () -> false);
            show();
        }
    }

    private void act(String[] words, String line) {
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "launch":
                for (Activity screen : screens) screen.finish();
                settle();
                screens.add(AppHost.launch());
                return;
            case "network":
                AppHost.network(rest.equals("on"));
                return;
            case "sms":
                String sms = StandIns.lastSms(rest);
                if (sms == null) System.out.println("No SMS was sent to " + rest);
                else AppHost.retrieveSms(sms);
                return;
            case "push":
                String[] message = rest.split("\\|", 2);
                AppHost.push(message[0].trim(), message.length > 1 ? message[1].trim() : "");
                runFor(500, () -> false);
                List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
                if (shown.isEmpty()) System.out.println("---- no notification shown");
                for (Notification notification : shown)
                    System.out.println("---- notification: " + notification.extras.get(Notification.EXTRA_TITLE) + ": "
                            + notification.extras.get(Notification.EXTRA_TEXT));
                return;
            case "notification":
                tapNotification(rest);
                return;
            case "show":
            case "":
                return;
            default:
                break;
        }
        Activity screen = front();
        if (screen == null) {
            System.out.println("The app is closed; type launch to start it");
            return;
        }
        View root = rootInFront();
        String word = words[0].equals("tap") ? rest : words.length > 1 ? words[1] : "";
        View view = word.isEmpty() ? null : find(root, word);
        switch (words[0]) {
            case "type":
                if (view instanceof EditText) type((EditText) view, words.length > 2 ? words[2] : "");
                else notThere(word);
                break;
            case "tap":
                if (view == null) notThere(word);
                else tap(view);
                break;
            case "choose":
                if (view instanceof Spinner && words.length > 2) choose((Spinner) view, words[2]);
                else notThere(word);
                break;
            case "pick":
                pick(root, rest);
                break;
            case "day":
                CalendarView calendar = view == null ? null : (CalendarView) first(view, CalendarView.class);
                if (calendar == null || words.length < 3 || !words[2].matches(DAY)) notThere(word);
                else tapDay(calendar, LocalDate.parse(words[2]));
                break;
            case "refresh":
                refresh((SwipeRefreshLayout) first(screen.getWindow().getDecorView(), SwipeRefreshLayout.class));
                break;
            case "menu":
                menu(screen, words.length > 1 ? words[1] : "");
                break;
            case "back":
                Dialog dialog = dialogInFront();
                ActionBar bar = screen instanceof AppCompatActivity ? ((AppCompatActivity) screen).getSupportActionBar() : null;
                // the back key cancels a dialog, then closes an open action view, then the screen
                if (dialog != null) dialog.onBackPressed();
                else if (bar == null || !bar.collapseActionView()) screen.onBackPressed();
                break;
            case "allow":
                ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                if (asked == null || asked == answered) System.out.println("The app asks for no permission");
                else AppHost.allow(screen, answered = asked);
                break;
            default:
                System.out.println("Unknown action: " + words[0]);
                break;
        }
    }

    private static void notThere(String word) {
        System.out.println(word.isEmpty() ? "Name a view by its id or text" : "No " + word + " on the screen");
    }

    /** The next line typed; while none comes, the app runs with real time and a new front screen is shown. */
    private String nextLine() throws InterruptedException {
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null) return line;
            Activity before = front();
            runFor(0, () -> true);
            if (front() != before) show();
        }
    }

    /** Runs the app with real time until the condition holds or the time is up, opening and closing screens as Android does. */
    private void runFor(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            settle();
            if (done.getAsBoolean() || now >= end) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private Activity front() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Opens the screens the app started and closes the finished ones, as Android does. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            noteReceivers(front());
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                start(intent);
                changed = true;
            }
            changed |= closeFinished();
        }
    }

    /** Puts the screen an intent names in front: a new one over the front screen, or, with a cleared top, the one below. */
    private void start(Intent intent) {
        // the phone asks the user for a permission itself; show() prints the question
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return;
        if (intent.getComponent() == null) {
            AppHost.open(intent);
            return;
        }
        int below = -1;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < screens.size(); i++) {
                if (screens.get(i).getClass().getName().equals(intent.getComponent().getClassName())) below = i;
            }
        }
        if (below >= 0) {
            boolean singleTop;
            try {
                singleTop = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            for (int i = screens.size() - 1; i > below; i--) screens.get(i).finish();
            if (singleTop) {
                comeBackWith.put(screens.get(below), intent);
                return;
            }
            screens.get(below).finish();
        }
        Activity behind = front();
        if (behind != null) AppHost.controllerOf(behind).pause();
        screens.add(AppHost.open(intent));
        noteReceivers(front());
        if (behind != null) AppHost.controllerOf(behind).stop();
    }

    /** Destroys the finished screens; if the front one finished, the one below comes back to the front. */
    private boolean closeFinished() {
        Activity front = front();
        // finishAffinity() finishes the screens below the caller too: the app's screens share one affinity
        boolean below = false;
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (below) screens.get(i).finish();
            below |= ((TaskActivity) shadowOf(screens.get(i))).finishedAffinity;
        }
        List<Activity> finished = new ArrayList<>();
        for (Activity screen : screens) if (screen.isFinishing()) finished.add(screen);
        if (finished.isEmpty()) return false;
        screens.removeAll(finished);
        if (finished.contains(front)) {
            AppHost.controllerOf(front).pause();
            if (front() != null) {
                AppHost.controllerOf(front()).restart();
                Intent intent = comeBackWith.remove(front());
                if (intent != null) AppHost.controllerOf(front()).newIntent(intent);
                AppHost.controllerOf(front()).resume();
            }
            AppHost.controllerOf(front).stop();
        }
        for (Activity screen : finished) {
            AppHost.controllerOf(screen).destroy();
            // Android unregisters the receivers a destroyed screen left registered
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
                if (registeredBy.get(receiver.broadcastReceiver) == screen) app.unregisterReceiver(receiver.broadcastReceiver);
        }
        return true;
    }

    /** Notes the receivers registered since the last look as the screen's: here all screens share the app's context. */
    private void noteReceivers(Activity screen) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            if (!registeredBy.containsKey(receiver.broadcastReceiver)) registeredBy.put(receiver.broadcastReceiver, screen);
    }

    /** Taps the latest shown notification of this title, as the user does: its intent is sent and, if it cancels on a tap, it goes. */
    private void tapNotification(String title) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification tapped = null;
        for (StatusBarNotification shown : manager.getActiveNotifications())
            if (title.equals(String.valueOf(shown.getNotification().extras.get(Notification.EXTRA_TITLE)))) tapped = shown;
        if (tapped == null || tapped.getNotification().contentIntent == null) {
            System.out.println("No notification " + title + " to tap");
            return;
        }
        try {
            tapped.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(tapped.getTag(), tapped.getId());
    }

    /** The dialogs the front screen shows, the top one last. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == front()) shown.add(dialog);
        }
        return shown;
    }

    private Dialog dialogInFront() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private View rootInFront() {
        Dialog dialog = dialogInFront();
        return dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    /** The shown view whose id name, text or description is the given word; "<word> #<n>" names the n-th of them. */
    private static View find(View root, String word) {
        Matcher nth = Pattern.compile("(.+) #(\\d+)").matcher(word);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        List<View> found = new ArrayList<>();
        find(root, nth.matches() ? nth.group(1) : word, found);
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    /** The shown views whose id name, text or description is the given word, in the order the screen is printed. */
    private static void find(View view, String word, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() != View.NO_ID && word.equals(idName(view))
                || view instanceof TextView && word.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && word.contentEquals(view.getContentDescription())) {
            found.add(view);
            return;
        }
        if (view instanceof AdapterView && !(view instanceof Spinner)) layOutRows((AdapterView<?>) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), word, found);
        }
    }

    /** The first shown view of a type at or under the view. */
    private static View first(View view, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        all(view, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of a type at or under the view. */
    private static void all(View view, Class<? extends View> type, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Lays a list or grid out on a screen tall enough for all its rows, so that each row is there to see and tap. */
    private static void layOutRows(AdapterView<?> list) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ROWS_HEIGHT, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + ROWS_HEIGHT);
    }

    /** A finger's tap: the view or its nearest clickable parent takes it; in a list or grid the row is clicked. */
    private static void tap(View view) {
        for (View touched = view; touched != null; touched = touched.getParent() instanceof View ? (View) touched.getParent() : null) {
            if (touched.isClickable()) {
                if (touched.isEnabled()) touched.performClick();
                return;
            }
            if (touched.getParent() instanceof AdapterView && !(touched.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) touched.getParent();
                int position = list.getPositionForView(touched);
                list.performItemClick(touched, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Types into a field as a keyboard does: backspace from its end until it is empty, then the text key by key. */
    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setSelection(field.length());
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        while (field.length() > 0) keyboard.deleteSurroundingText(1, 0);
        text.codePoints().forEach(key -> keyboard.commitText(new String(Character.toChars(key)), 1));
    }

    /** Chooses the spinner's entry of this text, as a tap in its drop-down does. */
    private static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        System.out.println("No entry " + entry + " to choose");
    }

    /** Turns the picker shown in front to a date (yyyy-MM-dd), a time (HH:mm) or numbers (one a wheel). */
    private static void pick(View root, String value) {
        if (value.matches(DAY) && first(root, DatePicker.class) != null) {
            LocalDate day = LocalDate.parse(value);
            ((DatePicker) first(root, DatePicker.class)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        } else if (value.matches("\\d\\d?:\\d\\d") && first(root, TimePicker.class) != null) {
            TimePicker picker = (TimePicker) first(root, TimePicker.class);
            picker.setHour(Integer.parseInt(value.split(":")[0]));
            picker.setMinute(Integer.parseInt(value.split(":")[1]));
        } else if (value.matches("\\d{1,6}( \\d{1,6})?") && first(root, NumberPicker.class) != null) {
            List<NumberPicker> wheels = new ArrayList<>();
            ViewGroup wheelsParent = (ViewGroup) first(root, NumberPicker.class).getParent();
            for (int i = 0; i < wheelsParent.getChildCount(); i++) {
                View wheel = wheelsParent.getChildAt(i);
                if (wheel instanceof NumberPicker && wheel.getVisibility() == View.VISIBLE) wheels.add((NumberPicker) wheel);
            }
            String[] numbers = value.split(" ");
            for (int i = 0; i < numbers.length && i < wheels.size(); i++) {
                NumberPicker wheel = wheels.get(i);
                int number = Integer.parseInt(numbers[i]);
                if (number < wheel.getMinValue() || number > wheel.getMaxValue())
                    System.out.println("No " + number + " on the wheel (" + wheel.getMinValue() + " to " + wheel.getMaxValue() + ")");
                else wheel.setValue(number);
            }
        } else {
            System.out.println("No picker for " + value + " on the screen");
        }
    }

    /** Taps a day of the calendar, after turning it to the day's month. */
    private static void tapDay(CalendarView calendar, LocalDate day) {
        long millis = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        boolean inRange = millis >= calendar.getMinDate() && millis <= calendar.getMaxDate();
        if (inRange) calendar.setDate(millis, false, true);
        if (!inRange || !AppHost.tapDay(calendar, day)) System.out.println("The calendar does not show " + day);
    }

    /** Pulls the screen down to refresh it, as the gesture does. */
    private static void refresh(SwipeRefreshLayout layout) {
        if (layout == null) System.out.println("Nothing to pull to refresh on the screen");
        else AppHost.pullToRefresh(layout);
    }

    /** Taps an item the screen's action bar menu shows; an item with an action view opens it. */
    private static void menu(Activity screen, String word) {
        int id = screen.getResources().getIdentifier(word, "id", screen.getPackageName());
        List<View> bars = new ArrayList<>();
        all(screen.getWindow().getDecorView(), Toolbar.class, bars);
        for (View bar : bars) {
            Menu menu = ((Toolbar) bar).getMenu();
            MenuItem item = id == 0 ? null : menu.findItem(id);
            if (item != null && item.isVisible()) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        System.out.println("No menu item " + word + " shown");
    }

    private void show() {
        Activity screen = front();
        if (screen == null) {
            System.out.println("==== The phone's home screen: the app is closed");
            return;
        }
        System.out.println("==== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            System.out.println("---- dialog");
            print(dialog.getWindow().getDecorView());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null && asked != answered) System.out.println("---- the app asks for " + String.join(", ", asked.requestedPermissions));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.print("---- toast:");
            if (toast.getView() == null) System.out.println(" " + ShadowToast.getTextOfLatestToast());
            else print(toast.getView());
        }
        ShadowToast.reset();
        for (ShadowMediaPlayer player : new ArrayList<>(sounds)) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED || player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED) {
                String sound = String.valueOf(player.getSourceUri());
                if (sound.matches("android\\.resource://.*/\\d+"))
                    sound = screen.getResources().getResourceEntryName(Integer.parseInt(sound.replaceAll(".*/", "")));
                System.out.println("---- sound: " + sound);
                sounds.remove(player);
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "  [" + (view.getId() == View.NO_ID ? "" : idName(view)) + "] ";
        if (view instanceof Spinner) {
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < ((Spinner) view).getCount(); i++) entries.add(String.valueOf(((Spinner) view).getItemAtPosition(i)));
            System.out.println(id + ((Spinner) view).getSelectedItem() + "  (of " + String.join(", ", entries) + ")");
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println(id + "loaded " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadDataWithBaseURL() != null ? "a page (base " + web.getLastLoadDataWithBaseURL().baseUrl + ")" : "nothing"));
        } else if (view instanceof DatePicker) {
            DatePicker picker = (DatePicker) view;
            System.out.println(id + LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        } else if (view instanceof TimePicker) {
            System.out.println(id + String.format("%02d:%02d", ((TimePicker) view).getHour(), ((TimePicker) view).getMinute()));
        } else if (view instanceof NumberPicker) {
            System.out.println(id + ((NumberPicker) view).getValue());
        } else if (view instanceof CalendarView) {
            System.out.println(id + Instant.ofEpochMilli(((CalendarView) view).getDate()).atZone(ZoneId.systemDefault()).toLocalDate());
        } else {
            if (view instanceof CompoundButton)
                System.out.println(id + ((TextView) view).getText() + (((CompoundButton) view).isChecked() ? " (on)" : " (off)"));
            else if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
                TextView field = (TextView) view;
                System.out.println(id + field.getText().toString().replace("\n", "\n      ")
                        + (field.length() == 0 && field.getHint() != null ? "(hint: " + field.getHint() + ")" : "")
                        + (field.getError() != null ? "  (error: " + field.getError() + ")" : ""));
            } else if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                int picture = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
                String shown = (picture > 0 ? "picture " + view.getResources().getResourceEntryName(picture) + " " : "")
                        + (view.getContentDescription() != null ? "(" + view.getContentDescription() + ")" : "");
                if (!shown.isEmpty()) System.out.println(id + shown.trim());
            }
            if (view instanceof AdapterView) layOutRows((AdapterView<?>) view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A phone's WebView: every page it is given finishes loading, reported to its clients as WebView does. */
    @Implements(WebView.class)
    public static class PhoneWebView extends ShadowWebView {
        public PhoneWebView() {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    /** An activity of the app's task: it knows whether finishAffinity() finished it. */
    @Implements(Activity.class)
    public static class TaskActivity extends ShadowActivity {
        private boolean finishedAffinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            finishedAffinity = true;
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
