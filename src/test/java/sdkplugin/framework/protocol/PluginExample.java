package sdkplugin.framework.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dorrolin.game.CameraActivity;
import com.facebook.FacebookActivity;
import com.obmevio.android.PlatformTestSupport;
import com.obmevio.android.R;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.api.services.OnRequestListener;
import com.obmevio.android.utility.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.ShareType;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.FendeBexUser;
import standin.EngineStandIn;
import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plugins' example. It plays the part of the framework that loads the channel plugins (not
 * in this tree): it creates the four plugins, registers listeners that print what they receive,
 * starts the SDK on a host activity (against the platform server stand-in) and runs the plugins'
 * jobs the way the game calls them, handing the screens' results to the agent.
 * Run: mvn -B -q test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample
{
    /** What the listeners received, one line each (EngineStandIn notes and prints what the engine receives). */
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    public PlatformServer server;
    public Activity activity;
    public PluginAgent agent;
    public PluginUser user;
    public PluginIAP iap;
    public PluginShare share;

    /** W1: creates the plugins, registers the listeners and calls initSDK with the keys. */
    public void load(String gameCode, String secret, String publicKey) throws IOException
    {
        received.clear();
        EngineStandIn.calls.clear();
        server = PlatformTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = new PluginUser();
        iap = new PluginIAP();
        share = new PluginShare();
        agent = new PluginAgent(user, iap, share);
        agent.setSDKActionListener(new FendeBexAgent.SDKActionListener() {
            @Override
            public void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info) {
                print("sdk action " + code + " " + info);
            }
        });
        user.setActionListener(new FendeBexUser.UserActionListener() {
            @Override
            public void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info) {
                print("user action " + code + " " + info);
            }
        });
        agent.initSDK("", gameCode, secret, publicKey, "", activity, false, false, null);
        PluginAgent.wgsdk.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onRequest(String request) {
                print(request.replace('\n', ' '));
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    /** W2: PluginUser.login opens the login screen the host is asked to start. */
    public WGLoginActivity openLoginScreen()
    {
        user.login(new HashMap<String, String>());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        print("started " + started.intent.getComponent().getShortClassName() + " for " + started.requestCode
                + " background " + started.intent.getStringExtra("background"));
        return Robolectric.buildActivity(WGLoginActivity.class, started.intent).setup().get();
    }

    /** W2-W3: the guest quick login; the screen's result goes to onActivityResultHandle. */
    public void guestLogin() throws Exception
    {
        final WGLoginActivity screen = openLoginScreen();
        allowPermissions(screen);
        screen.findViewById(R.id.wg_quick_login_button).performClick();
        ((AlertDialog) alert()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        allowPermissions(screen);
        waitFor(() -> screen.isFinishing());
        int resultCode = shadowOf(screen).getResultCode();
        print("login screen result " + resultCode);
        for (File card : new File(FileUtils.getPictureDir(screen)).listFiles()) {
            print("recovery card " + card.getPath() + " " + card.length() + " bytes");
        }
        agent.onActivityResultHandle(9001, resultCode, shadowOf(screen).getResultIntent(), null);
        print("user " + user._strCurUserID + " " + user.getUserName() + " session " + user._strSessionID);
    }

    /** Answers the permission request the screen made, if any, as a user allowing it would. */
    private static void allowPermissions(Activity screen)
    {
        idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        if (request == null)
            return;
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(screen.getApplication()).grantPermissions(permissions);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, answer);
        print("allowed " + Arrays.toString(permissions));
    }

    /** W13: a purchase of the product; the billing stand-in answers unpaid unless a test paid it. */
    public void pay(String itemName, String price)
    {
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("itemId", "1");
        order.put("itemName", itemName);
        order.put("itemNum", "1");
        order.put("price", price);
        order.put("serviceID", "1");
        order.put("roleID", "r1");
        order.put("roleName", "Hero");
        order.put("roleLevel", "5");
        iap.payForProduct(order);
        idle();
        print("payments on the platform " + server.payments());
    }

    /** W14: a link share; the share screen's result goes to onActivityResultHandle. */
    public void shareLink()
    {
        share.share(ShareType.kShareTypeFacebookForLink, new HashMap<String, String>());
        Activity screen = answer(activity);
        agent.onActivityResultHandle(10001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent(), null);
    }

    /** W14: a photo share over the camera screen the game opened to pick it; the result goes back there. */
    public void sharePhoto() throws IOException
    {
        CameraActivity.setSelectProperty(3);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        File picture = new File(camera.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("imageuri", Uri.fromFile(picture).toString());
        shadowOf(camera).getNextStartedActivityForResult();
        share.share(ShareType.kShareTypeFacebookForPic, info);
        Activity screen = answer(camera);
        shadowOf(camera).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        print("camera screen finishing " + camera.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Runs the screen the activity was asked to start for a result and returns it, finished. */
    private Activity answer(Activity from)
    {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        print("started " + started.intent.getComponent().getShortClassName() + " for " + started.requestCode
                + " " + started.intent.getExtras());
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        print("share screen result " + shadowOf(screen).getResultCode());
        return screen;
    }

    /** W15: a game-state event. */
    public void submit(String flow, String level) throws Exception
    {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("gameFlowType", flow);
        info.put("roleID", "r1");
        info.put("roleName", "Hero");
        info.put("roleLevel", level);
        info.put("zoneID", "1");
        info.put("roleCreateTime", "1700000000");
        print("submit " + flow + " level " + level + " as " + user.getUserName());
        user.submitExtendDataToSDK(info);
        Thread.sleep(300);
        idle();
    }

    /** W19: the guest binds a new member account in the floating widget; the SDK gives the bind notice. */
    public void bindAccount(String account, String password) throws Exception
    {
        View ball = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.imageview_ball) != null) {
                ball = view;
            }
        }
        ball.findViewById(R.id.imageview_ball).performClick();
        idle();
        ((ViewPager) activity.findViewById(R.id.wg_widgetlist_viewpager)).setCurrentItem(0);
        click(R.id.button_confirm);
        click(R.id.wg_accountinfo_bind);
        ((EditText) activity.findViewById(R.id.wg_accountbind_account)).setText(account);
        ((EditText) activity.findViewById(R.id.wg_accountbind_password)).setText(password);
        click(R.id.wg_accountbind_register);
        print("widget says " + shadowOf((AlertDialog) alert()).getMessage());
        print("user " + user._strCurUserID + " " + user.getUserName() + " session " + user._strSessionID);
    }

    private void click(int id)
    {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void print(String line)
    {
        received.add(line);
        System.out.println(line);
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        PlatformTestSupport.waitFor(condition);
    }

    /** Waits for an alert other than the loading one. */
    public static Dialog alert() throws Exception
    {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void run() throws Exception
    {
        load(PlatformTestSupport.GAME_CODE, PlatformTestSupport.GAME_SECRET, "publicKey");
        guestLogin();
        pay("gem_30", "30.0");
        shareLink();
        sharePhoto();
        submit("createRole", "1");
        bindAccount("plugin00", "secret99");
        submit("createRole", "1");
        submit("loginGame", "1");
        submit("upgradeLevel", "5");
    }
}
