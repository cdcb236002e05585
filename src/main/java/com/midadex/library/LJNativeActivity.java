/*
 * Activity that relays lifecycle, key, touch, menu, permission, intent and layout events to native
 * code loaded from the "native-activity" library. Most overrides call super and then the matching
 * native method. Native code calls back into the public methods to show the keyboard, menus,
 * interstitial ads, notifications, permission prompts and a debug log panel. Soft keyboard
 * movement is detected by polling the visible window height, and the change is relayed to the root
 * layout's nativeOnLayout. Clicks are routed by walking up the view tree to find a native dialog
 * pointer stored as a view tag.
 */
package com.midadex.library;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.midadex.R;

import java.util.Enumeration;
import java.util.Vector;

public class LJNativeActivity
    extends LJActivityNonRestorable
    implements View.OnClickListener
{
  /**
   * Off-screen text field that the no-argument showKeyboard focuses, so the keyboard has a target.
   * It is created in onCreate.
   */
  private LJHiddenTextEdit mHiddenTextEdit = null;
  /**
   * Menu items added by addMenu(int, String). Both the popup and the options menu are built from
   * this list, and items with id 0 or less are never shown.
   */
  private Vector<LJMenuItem> mMainMenu;
  /**
   * Opaque native value passed back with every selected item id. onCreate resets it to 0.
   */
  private long mMenuHandler;
  private PopupWindow popup;
  /**
   * Static root layout set in onCreate. The keyboard and layout listeners cast it to
   * LJAbsoluteLayout.
   */
  public static View mDefaultView;
  private Handler handler;
  private String currentUser;
  /**
   * Created lazily by requestNewInterstitial. showInterstitialAd needs it to be non-null.
   */
  public static InterstitialAd mInterstitialAd;

  /**
   * Cleared on configuration change, so the next ad request builds a new InterstitialAd.
   */
  public static boolean mInterstitialAdInitialized;

  static {
    // Loads the library at class load time, before any native method below can be called.
    System.loadLibrary("native-activity");
  }

  /**
   * Set in onCreate. It is static so it can be reached without an activity instance.
   */
  public static AssetManager mAssetMgr = null;

  public native void nativeOnConfigurationChanged(Configuration newConfig);

  public native void nativeOnCreate();

  public native void nativeOnUserLeaveHint();

  public native void nativeOnStart();

  public native void nativeOnStop();

  public native void nativeOnPause();

  public native void nativeOnResume();

  public native void nativeOnRestart();

  public native void nativeOnNewIntent(String dataString);

  public native void nativeOnDestroy();

  public native boolean nativeOnKeyDown(int keyCode,
      KeyEvent event);

  public native boolean nativeOnKeyUp(int keyCode,
      KeyEvent event);

  public native void nativeOnActivityResult(int requestCode,
      int resultCode,
      Intent data);

  public native void nativeOnClick(View b,
      long nativePtr,
      int id);

  public native void nativeOnClickControl(View b,
      long nativePtr,
      int id);

  public native boolean nativeOnOptionsItemSelected(long handler,
      int item);

  public native void nativeOnMenuEvent();

  public native void nativeAttachBaseContext(Context baseContext);

  public native boolean nativeOnBackPressed();

  public native void nativeOnRequestPermissionsResult(int[] permTypes, int[] results, int count);


  /**
   * Posts a high-priority notification whose tap reopens this activity. On API 26 and later, the
   * channel is created only when no channel with that id exists, so later calls with the same id
   * keep the first name and settings. Before API 26, priority and vibration are set on the builder
   * instead.
   */
  public void showNotification(String channel_id, String channel_name, String title, String text, int smallIcon)
  {
    /** Create an explicit intent for an Activity in your app */
    Intent intent = new Intent(this, LJNativeActivity.class);
    // With SINGLE_TOP, an instance already on top of the task receives onNewIntent instead of a
    // new instance being created. CLEAR_TOP removes any activities above it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (notificationManager.getNotificationChannel(channel_id) == null) {
        NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
        // Configure the notification channel.
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);
      }
      builder = new Notification.Builder(this, channel_id)
          .setContentTitle(title)
          .setContentText(text)
          .setSmallIcon(smallIcon)
          .setSound(soundUri)
          .setContentIntent(pendingIntent)
          .setAutoCancel(true);
    } else {
      builder = new Notification.Builder(this)
          .setContentTitle(title)
          .setContentText(text)
          .setSmallIcon(smallIcon)
          .setPriority(Notification.PRIORITY_HIGH)
          .setSound(soundUri)
          .setContentIntent(pendingIntent)
          .setAutoCancel(true)
          .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
    }
    
    // NOTIFY_ID is fixed at 0, so each notification replaces the previously shown one.
    notificationManager.notify(NOTIFY_ID, builder.build());
  }

  /**
   * Scales by densityDpi over the 160 dpi baseline. For example, 15 dp at 480 dpi gives 15 * 3 =
   * 45 px.
   */
  public static float convertDpToPixel(float dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    return dp * (metrics.densityDpi / 160f);
  }

  /**
   * Shows the keyboard for the given view. The proxy value is stored for keyboardLayoutRunnable to
   * pass to nativeOnLayout. Nothing happens while a keyboard poll is running or the keyboard is
   * already out. The poll starts even when the view refuses focus.
   */
  public void showKeyboard(View v, long pKeyboardProxy)
  {
    if (mKeyboardLayoutCheckStartTime != 0)
      return;
    if (isKeyboardShowing())
      return;
    
    pKeyboardProxy_ = pKeyboardProxy;

    InputMethodManager inputMethodMgr =
        (InputMethodManager)
        getSystemService(LJNativeActivity.INPUT_METHOD_SERVICE);

    v.setFocusableInTouchMode(true);
    boolean b = v.requestFocus();
    if (b)
      inputMethodMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

    layoutWhenKeyboardIsDoneMoving();
  }

  /**
   * Used by dispatchTouchEvent. It is skipped while a poll is running or when no keyboard is
   * detected.
   */
  private void hideKeyboard(View v)
  {
    if (mKeyboardLayoutCheckStartTime != 0)
      return;
    if (!isKeyboardShowing())
      return;

    InputMethodManager inputMethodMgr =
        (InputMethodManager)
        getSystemService(LJNativeActivity.INPUT_METHOD_SERVICE);
    inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

    layoutWhenKeyboardIsDoneMoving();
  }

  /**
   * Shows the keyboard for the hidden text field, so typed input goes to it. Same guards as the
   * other showKeyboard.
   */
  public void showKeyboard()
  {
    if (mKeyboardLayoutCheckStartTime != 0)
      return;
    if (isKeyboardShowing())
      return;

    // reset, and request focus, and then show
    mHiddenTextEdit.setText("");
    mHiddenTextEdit.requestFocus();

    InputMethodManager inputMethodMgr =
        (InputMethodManager)
        getSystemService(LJNativeActivity.INPUT_METHOD_SERVICE);

    // On API 30 and below the keyboard is forced with toggleSoftInput. Newer versions ask for it
    // on the view that currently has focus.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
      inputMethodMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    else
    {
      inputMethodMgr.showSoftInput(getWindow().getCurrentFocus(),
                                   InputMethodManager.SHOW_FORCED);
    }

    layoutWhenKeyboardIsDoneMoving();
  }

  public void hideKeyboard()
  {
    if (mKeyboardLayoutCheckStartTime != 0)
      return;
    if (!isKeyboardShowing())
      return;

    InputMethodManager inputMethodMgr =
        (InputMethodManager)
        getSystemService(LJNativeActivity.INPUT_METHOD_SERVICE);
    // Uses the decor view's window token, so the call does not depend on which view has focus.
    inputMethodMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    layoutWhenKeyboardIsDoneMoving();
  }

  /**
   * On finger up, if focus is in a visible EditText other than the hidden one and the tap lands
   * outside its on-screen bounds grown by 15 dp on each side, the focus is cleared and the
   * keyboard hidden. The event is passed to super in every case.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    if (ev.getAction() == MotionEvent.ACTION_UP)
    {
      View v = getCurrentFocus();
      boolean isTextField = (v instanceof EditText);
      boolean isHiddenTextEdit = (v instanceof LJHiddenTextEdit);
      if (isTextField && !isHiddenTextEdit)
      {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        int padding = 15;
        // The compound assignment truncates the float to int. At 480 dpi each side grows by 45 px.
        r.left -= convertDpToPixel(padding, this);
        r.top -= convertDpToPixel(padding, this);
        r.right += convertDpToPixel(padding, this);
        r.bottom += convertDpToPixel(padding, this);
        // Raw coordinates are screen-relative, matching the global visible rectangle.
        int eventX = (int)ev.getRawX();
        int eventY = (int)ev.getRawY();
        if (!r.contains(eventX, eventY))
        {
          v.clearFocus();
          hideKeyboard(v);
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  private void initInterstitial(String sUnitId)
  {
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(sUnitId);
    mInterstitialAd.setAdListener(new LJNativeInterstitialAdListener());
    mInterstitialAdInitialized = true;
  }

  /**
   * The first call, or the first call after a configuration change, builds the ad with sUnitId.
   * Later calls reuse it and ignore sUnitId. Every call starts a new load with the single keyword.
   */
  public void requestNewInterstitial(String sUnitId, String sKeyword)
  {
    if (!mInterstitialAdInitialized)
      initInterstitial(sUnitId);

    AdRequest.Builder builder = new AdRequest.Builder();
    builder.addKeyword(sKeyword);

    AdRequest adRequest = builder.build();
    mInterstitialAd.loadAd(adRequest);
  }

  /**
   * requestNewInterstitial must have run first, or mInterstitialAd is null.
   */
  public void showInterstitialAd()
  {
    mInterstitialAd.show();
  }

  @Override
  protected void attachBaseContext(Context base)
  {
    // Native code receives the base context before super attaches it.
    nativeAttachBaseContext(base);
    super.attachBaseContext(base);
  }

  /**
   * Native code receives the data string for a standard view intent and for the Chrome OS view
   * action. For any other action it receives null.
   */
  protected void onNewIntent(Intent intent)
  {
    String intentData = null;
    if (intent != null && "org.chromium.arc.intent.action.VIEW".equals(intent.getAction())) {
      // Chrome OS delivers file links with its own view action;
      // pass them on as a standard android view intent.
      Intent toCreateIntent = new Intent(intent);
      toCreateIntent.setAction(Intent.ACTION_VIEW);
      super.onNewIntent(toCreateIntent);
      intentData = intent.getDataString();
    } else
      super.onNewIntent(intent);

    // The original intent is stored; getIntent rewrites the Chrome OS action each time it is read.
    setIntent(intent);
    nativeOnNewIntent(Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : intentData);
  }

  /**
   * Returns a copy with ACTION_VIEW when the stored intent carries the Chrome OS view action. Any
   * other intent, or null, is returned unchanged.
   */
  @Override
  public Intent getIntent() {
    Intent intent = super.getIntent();

    if (intent == null || !"org.chromium.arc.intent.action.VIEW".equals(intent.getAction()))
      return intent;

    return new Intent(intent).setAction(Intent.ACTION_VIEW);
  }
	
  /**
   * This and the lifecycle overrides that follow call super first and then notify native code.
   */
  @Override
  public void onUserLeaveHint()
  {
    super.onUserLeaveHint();
    nativeOnUserLeaveHint();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    nativeOnStart();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    nativeOnStop();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    nativeOnPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    nativeOnResume();
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    nativeOnRestart();
  }

  /**
   * The wake lock is destroyed after native code has been told.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    nativeOnDestroy();
    wakeLock.Destroy();
  }

  /**
   * Native code is notified only on the next global layout, so it sees the new sizes. The listener
   * removes itself, so each change is reported once.
   */
  @Override
  public void onConfigurationChanged(final Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mInterstitialAdInitialized = false;

    mDefaultView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout()
          {
            nativeOnConfigurationChanged(newConfig);
            mDefaultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });
  }

  /**
   * With the keyboard out, back only hides it. Otherwise native code decides on a later main-loop
   * turn and the activity finishes only if it returns true. super.onBackPressed is never called.
   */
  @Override
  public void onBackPressed()
  {
    if (isKeyboardShowing())
    {
      hideKeyboard();
      return;
    }

    Handler handler = new Handler();
    handler.post(new Runnable() {
      @Override
      public void run()
      {
        if (nativeOnBackPressed())
        {
          finish();
        }
      }
    });
  }

  /**
   * Updates only the first item with a matching id and does nothing when none matches. The change
   * appears the next time a menu is built from the list.
   */
  public void enableMenuItem(int id, boolean enable)
  {
    Enumeration<LJMenuItem> enumer = mMainMenu.elements();

    LJMenuItem mi;
    while (enumer.hasMoreElements())
    {
      mi = enumer.nextElement();
      if (mi.id == id)
      {
        mi.enabled = enable;
        break;
      }
    }
  }

  /**
   * Inflates the popup layout, fills it with the menu items and shows it below v. Being focusable
   * and touchable outside, with a background drawable set, lets a tap outside dismiss it.
   */
  public void showMenu(Context context, View v)
  {
    LayoutInflater layoutInflater
        = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);

    View popupView = layoutInflater.inflate(R.layout.popup_menu, null);
    ScrollView scrollView = popupView.findViewById(R.id.popup_layout);
    LinearLayout popLayout = popupView.findViewById(R.id.popup_content);
    // Each call replaces the stored popup, which the item click listeners dismiss.
    popup = new PopupWindow(
        scrollView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    addMenu(context, popLayout);
    popup.setTouchable(true);
    popup.setFocusable(true);
    popup.setOutsideTouchable(true);
    popup.setBackgroundDrawable(new BitmapDrawable());
    popup.showAsDropDown(v);
  }

  /**
   * Adds one TextView per item with an id above 0. The view id is set to the item id, so the click
   * listener can read the selected item back from v.getId().
   */
  private void addMenu(Context context, LinearLayout parent)
  {
    Enumeration<LJMenuItem> enumer = mMainMenu.elements();

    LJMenuItem mi;
    LinearLayout.LayoutParams menuTextViewParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // setMargins takes pixels, not dp.
    menuTextViewParams.setMargins(5, 10, 5, 10);

    TextView menuOption;
    while (enumer.hasMoreElements())
    {
      mi = enumer.nextElement();
      if (mi.id <= 0) continue;

      menuOption = new TextView(context);
      menuOption.setLayoutParams(menuTextViewParams);
      menuOption.setId(mi.id);
      menuOption.setText(mi.text);
      menuOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      menuOption.setEnabled(mi.enabled);
      menuOption.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          popup.dismiss();
          // Called directly from the click, unlike onOptionsItemSelected, which posts the call.
          nativeOnOptionsItemSelected(mMenuHandler, v.getId());
        }
      });
      parent.addView(menuOption);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuItem menuItem;
    Enumeration<LJMenuItem> enumer = mMainMenu.elements();
    LJMenuItem mi;
    while (enumer.hasMoreElements())
    {
      mi = enumer.nextElement();
      // Ids of 0 or less are left out, matching the popup menu.
      if (mi.id <= 0) continue;
      menuItem = menu.add(Menu.NONE, mi.id, Menu.NONE, mi.text);
      menuItem.setEnabled(mi.enabled);
    }
    return true;
  }

  /**
   * Native handling is posted to the main-thread handler and runs after this callback returns. The
   * item is always reported as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    Runnable task = new Runnable()
    {
      @Override
      public void run()
      {
        nativeOnOptionsItemSelected(mMenuHandler, itemId);
      }
    };

    handler.post(task);
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    nativeOnActivityResult(requestCode, resultCode, data);
  }

  /**
   * Appends without checking for duplicate ids. enableMenuItem affects only the first item with a
   * given id.
   */
  public void addMenu(int anID, String sMenu)
  {
    LJMenuItem mi = new LJMenuItem(anID, sMenu);
    mMainMenu.add(mi);
  }

  public void clearMenu()
  {
    mMainMenu.clear();
  }

  /**
   * The int is sign-extended to long, so -1 becomes -1L.
   */
  public void setMenuHandler(int ptr)
  {
    mMenuHandler = ptr;
  }

  public void setMenuHandler(long ptr)
  {
    mMenuHandler = ptr;
  }

  /**
   * Walks up from v's parent; v's own tag is not checked. At each ancestor it checks the first
   * child of a RelativeLayout, then the ancestor itself, and returns the first R.id.LDIALOG_PTR
   * tag found, which must be a Long. It returns 0 when no ancestor carries one.
   */
  public long getActiveWindow(View v)
  {
    View parent = (v.getParent() instanceof View) ? (View)v.getParent() : null;
    while (parent != null)
    {
      if (parent instanceof RelativeLayout)
      {
        RelativeLayout rl = (RelativeLayout)parent;
        if (rl.getChildCount() > 0)
        {
          Object oPtr = rl.getChildAt(0).getTag(R.id.LDIALOG_PTR);
          if (oPtr != null)
          {
            return ((Long)oPtr).longValue();
          }
        }
      }
      Object oPtr = parent.getTag(R.id.LDIALOG_PTR);
      if (oPtr != null) {
        return ((Long)oPtr).longValue();
      }
      // The window's root has no View parent.
      parent = (parent.getParent() instanceof View) ? (View)parent.getParent() : null;
    }

    return 0;
  }

  /**
   * The click is dropped when no dialog pointer is found.
   */
  public void onClickStandardButton(View v)
  {
    long nativePtr = getActiveWindow(v);
    if (nativePtr != 0)
    {
      nativeOnClick(v, nativePtr, v.getId());
    }
  }

  /**
   * A tag on the view must be a numeric String and replaces the view id. For example, tag "42"
   * sends 42. A non-numeric tag makes parseInt throw.
   */
  public void onClickControl(View v)
  {
    long nativePtr = getActiveWindow(v);
    if (nativePtr != 0)
    {
      Object o = v.getTag();
      int i = v.getId();
      nativeOnClickControl(v, nativePtr, (o != null) ? Integer.parseInt((String)o) : i);
    }
  }

  /**
   * Same id rule as onClickControl, but reported through nativeOnClick.
   */
  @Override
  public void onClick(View v)
  {
    long nativePtr = getActiveWindow(v);
    if (nativePtr != 0)
    {
      Object o = v.getTag();
      int i = v.getId();
      nativeOnClick(v, nativePtr, (o != null) ? Integer.parseInt((String)o) : i);
    }
  }

  String getCurrentUser()
  {
    return currentUser;
  }

  void setCurrentUser(String currentUser)
  {
    this.currentUser = currentUser;
  }

  /**
   * Prevents the phone from going to sleep mode.
   */
  private LJWakeLock wakeLock = new LJWakeLock();

  /**
   * Delegates to LJWakeLock. Its Destroy is called in onDestroy.
   */
  public void SetSuspendStandByDeny()
  {
    wakeLock.Acquire(this);
  }

  public void SetSuspendStandByAllow()
  {
    wakeLock.Release();
  }
  
  /**
   * FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
   */
  public void SetDisplaySleepDeny()
  {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public void SetDisplaySleepAllow()
  {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Native code gets the key first. If it returns true, super is skipped.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (nativeOnKeyDown(keyCode, event))
      return true;
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (nativeOnKeyUp(keyCode, event))
      return true;
    return super.onKeyUp(keyCode, event);
  }

  /*
   * Polls until the soft keyboard has stopped moving, then relays
   * the new layout to native code.
   */
  private void layoutWhenKeyboardIsDoneMoving()
  {
    // A non-zero start time marks a running poll and blocks the show/hide calls until it is
    // cleared. The keyboard state is recorded at the start and first checked after 300 ms.
    if (mKeyboardLayoutCheckStartTime != 0)
      return;

    mKeyboardCurrentlyOut = isKeyboardShowing();
    mKeyboardLayoutCheckStartTime = SystemClock.uptimeMillis();
    keyboardLayoutHandler.postDelayed(keyboardLayoutRunnable, 300);
  }

  /**
   * Height of the visible display frame, which excludes the system bars and the keyboard.
   */
  public int getWindowVisibleHeight()
  {
    Rect r = new Rect();
    View view = getWindow().getDecorView();
    view.getWindowVisibleDisplayFrame(r);
    return r.height();
  }

  public int getKeyboardHeight()
  {
    Rect r = new Rect();
    View view = getWindow().getDecorView();
    view.getWindowVisibleDisplayFrame(r);
    // Space below the visible frame. This is the keyboard when shown, otherwise only the bars.
    int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;

    // if more than 15% of the screen, when the keyboard is displayed.
    double minKeyboardHeight = getWindow().getDecorView().getRootView().getHeight() * .15;
    // Root 2000 px gives a 300 px threshold. A 120 px navigation bar returns 0, while an 800 px
    // keyboard returns 800.
    if (heightDiff < minKeyboardHeight)
      return 0;
    else
      return heightDiff;
  }

  public boolean isKeyboardShowing()
  {
    return getKeyboardHeight() > 0;
  }

  /**
   * Last proxy value from showKeyboard(View, long), passed to nativeOnLayout. It is 0 until that
   * method is first called.
   */
  private long pKeyboardProxy_ = 0;


  /**
   * Maps each type code to a manifest permission. An unknown code returns REJECTED at once without
   * requesting anything. If any permission is missing, all of them are requested in one call and
   * WAIT is returned, with the outcome arriving in onRequestPermissionsResult. An empty array
   * returns GRANTED.
   */
  public int requestPermissions(int[] nPermissionsRequested) {
    String[] permissionList = new String[nPermissionsRequested.length];
    boolean bNeedRequest = false;
    for (int i = 0; i < nPermissionsRequested.length; i++) {

      switch (nPermissionsRequested[i]) {
        case LPERMISSION_RECORD_AUDIO:
          permissionList[i] = android.Manifest.permission.RECORD_AUDIO;
          break;
        case LPERMISSION_READ_STORAGE:
          permissionList[i] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
          break;
        case LPERMISSION_WRITE_STORAGE:
          permissionList[i] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
          break;
        default:
          Log.e("NCH", " permission type is not supported.");
          return LANDROIDPERMISSIONSTATUS_REJECTED;
      }

      if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permissionList[i]))
        bNeedRequest = true;
    }

    // Request all of them if any permission is still missing
    if (bNeedRequest) {
      ActivityCompat.requestPermissions(this, permissionList, MY_PERMISSIONS_REQUEST_CODE);
      return LANDROIDPERMISSIONSTATUS_WAIT;
    }
    return LANDROIDPERMISSIONSTATUS_GRANTED;
  }

  /**
   * Returns GRANTED when the permission is held. When the system says a rationale should be shown,
   * it shows a dialog whose yes button requests only this permission, and returns WAIT. Otherwise
   * it returns REJECTED without requesting. Cancelling the dialog makes no request, so no result
   * follows.
   */
  public int CheckShowPermissionRationale(int nPermissionRequest, String szTitle, String szMessage) {
    String permission = "";

    switch (nPermissionRequest) {
      case LPERMISSION_RECORD_AUDIO:
        permission = android.Manifest.permission.RECORD_AUDIO;
        break;
      case LPERMISSION_READ_STORAGE:
        permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        break;
      case LPERMISSION_WRITE_STORAGE:
        permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        break;
      default:
        Log.e("NCH", " permission type is not supported.");
        return LANDROIDPERMISSIONSTATUS_REJECTED;
    }

    if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permission))
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        // Permission was previously rejected by the user, So we need to display a pop up alert and wait for his answer
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(szTitle);
        alertDialog.setMessage(szMessage);
        // A final copy is needed because permission is reassigned in the switch and cannot be
        // captured by the listener.
        final String szPermission = permission;
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            String[] permissionToRequest = {szPermission};
            ActivityCompat.requestPermissions(LJNativeActivity.this, permissionToRequest, MY_PERMISSIONS_REQUEST_CODE);
          }
        });
        AlertDialog dlg = alertDialog.create();
        dlg.show();
        return LANDROIDPERMISSIONSTATUS_WAIT;
      } else
        return LANDROIDPERMISSIONSTATUS_REJECTED;
    else
      return LANDROIDPERMISSIONSTATUS_GRANTED;
  }

  /**
   * Each tick compares the keyboard state with the state at poll start. On a change it calls
   * nativeOnLayout(true, proxy) and ends the poll. Otherwise it re-posts every 300 ms until 5 s
   * have passed, then ends the poll silently. A keyboard that finishes opening at 500 ms is
   * reported on the 600 ms tick.
   */
  Runnable keyboardLayoutRunnable = new Runnable() {
    public void run() {
      if (mKeyboardCurrentlyOut != isKeyboardShowing())
      {
        ((LJAbsoluteLayout)mDefaultView).nativeOnLayout(true, pKeyboardProxy_);
        mKeyboardLayoutCheckStartTime = 0;
      }
      else
      {
        // Give up if the keyboard does not move within the timeout
        final long KEYBOARD_LAYOUT_TIMEOUT = 5000;
        if (SystemClock.uptimeMillis() - mKeyboardLayoutCheckStartTime > KEYBOARD_LAYOUT_TIMEOUT)
          mKeyboardLayoutCheckStartTime = 0;
        else
          keyboardLayoutHandler.postDelayed(keyboardLayoutRunnable, 300);
      }
    }
  };
  /**
   * The main looper makes the poll run on the UI thread, whichever thread started it.
   */
  Handler keyboardLayoutHandler = new Handler(Looper.getMainLooper());
  /**
   * 0 means no poll is running.
   */
  long mKeyboardLayoutCheckStartTime = 0;
  boolean mKeyboardCurrentlyOut = false;
  /**
   * Shared by both request paths. Results carrying any other code are ignored.
   */
  final int MY_PERMISSIONS_REQUEST_CODE = 1;

  // Permission types
  final int LPERMISSION_RECORD_AUDIO = 1;
  /**
   * These codes are what native code passes in, and what it receives back in
   * onRequestPermissionsResult.
   */
  final int LPERMISSION_READ_STORAGE = 2;
  final int LPERMISSION_WRITE_STORAGE = 3;

  // Return codes
  final int LANDROIDPERMISSIONSTATUS_GRANTED = 1;
  /**
   * Returned by the request methods and written per permission into the results passed to native
   * code.
   */
  final int LANDROIDPERMISSIONSTATUS_REJECTED = 2;
  final int LANDROIDPERMISSIONSTATUS_WAIT = 3;
  
  /**
   * Converts permission names to type codes and grant results, in place, to GRANTED or REJECTED,
   * then hands both arrays and the count to native code. Any unknown name aborts the call and
   * native code hears nothing. An empty result array, as from a cancelled request, reaches native
   * code with a count of 0.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] grantResult) {
    Log.e("NCH", "onRequestPermissionsResult");

    super.onRequestPermissionsResult(requestCode, permissionList, grantResult);
    if (requestCode != this.MY_PERMISSIONS_REQUEST_CODE)
      return;

    int nPermissions = permissionList.length;
    int[] permissionsList = new int[nPermissions];
    for (int i = 0; i < permissionList.length; i++) {
      if (permissionList[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
        permissionsList[i] = LPERMISSION_READ_STORAGE;
      } else if (permissionList[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        permissionsList[i] = LPERMISSION_WRITE_STORAGE;
      } else if (permissionList[i].equals(android.Manifest.permission.RECORD_AUDIO)) {
        permissionsList[i] = LPERMISSION_RECORD_AUDIO;
      } else {
        Log.e("NCH", "Invalid permission type: " + permissionList[i]);
        return;
      }

      // Overwrites the array received from the system.
      if (grantResult[i] == PackageManager.PERMISSION_GRANTED)
        grantResult[i] = LANDROIDPERMISSIONSTATUS_GRANTED;
      else
        grantResult[i] = LANDROIDPERMISSIONSTATUS_REJECTED;
    }


    Log.e("NCH", "calling nativeRequestPermissionsResult");
    nativeOnRequestPermissionsResult(permissionsList, grantResult, nPermissions);

  }


  /**
   * The first call builds the debug panel and loads the log into it; every call appends the text
   * as a new line and shows the panel. All of it runs on the UI thread.
   */
  public void showDebugText(
      String sDebugText
      )
  {
    // The flag is set before posting, so repeated calls post only one loader. Runnables on the UI
    // thread run in posting order, so the loader builds the panel before the appender uses it.
    if (!mHasDebugControlBeenOpened)
    {
      mHasDebugControlBeenOpened = true;
      runOnUiThread(new DebugLogLoader(this));
    }
    runOnUiThread(new DebugTextAppender(this, sDebugText));
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        layoutDebugControl(true);
      }
    });
  }

  private StringBuffer sDebugBufferedText;
  ScrollView mDebugScrollView = null;
  /**
   * Holds the EditText created by DebugLogLoader. It is null until the panel is built.
   */
  TextView mDebugTextEdit = null;
  Button mDebugCloseBttn = null;
  final int NOTIFY_ID = 0;
  /**
   * Set by showDebugText. It is cleared by the close button and by a load that finds an empty log.
   */
  boolean mHasDebugControlBeenOpened = false;

  private int iDebugLineCount = 0;

  /**
   * Does nothing before the panel is built. When shown, the panel's top sits a quarter of the
   * display height down, and the close button shares that top, aligned to the right edge.
   */
  final void layoutDebugControl(boolean bShow)
  {
    if (mDebugTextEdit == null)
      return;

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;

    if (bShow)
    {
      mDebugScrollView.setVisibility(View.VISIBLE);
      mDebugScrollView.setX(0);
      // Integer division happens before the float conversion, so a height of 2001 gives 500.
      float top = height / 4;
      mDebugScrollView.setY(top);
      mDebugCloseBttn.setVisibility(View.VISIBLE);
      // measure(0, 0) passes UNSPECIFIED specs, giving the button's natural width. For example, a
      // width of 1080 with a 200 px button gives x = 880.
      mDebugCloseBttn.measure(0, 0);
      mDebugCloseBttn.setY(top);
      mDebugCloseBttn.setX(width - mDebugCloseBttn.getMeasuredWidth());
    }
    else
    {
      mDebugScrollView.setVisibility(View.INVISIBLE);
      mDebugCloseBttn.setVisibility(View.INVISIBLE);
    }
  }

  private void layoutDebugControl()
  {
    if (null == mDebugTextEdit)
      return;

    // Shows the panel when the text field has a non-zero height, and hides it otherwise.
    layoutDebugControl(mDebugTextEdit.getHeight() > 0);
  }

  public int getDebugControlHeight()
  {
    // 0 until the panel is built and laid out.
    if (null == mDebugTextEdit)
      return 0;

    return mDebugTextEdit.getHeight();
  }
  
  public boolean isDebugControlOpen()
  {
    return (getDebugControlHeight() > 0);
  }
  public boolean hasDebugControlBeenOpened()
  {
    return mHasDebugControlBeenOpened;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    // Order matters here: the views, menu list and handler all exist before nativeOnCreate runs
    // last, so native code can call back into them.
    super.onCreate(savedInstanceState);

    mAssetMgr = getAssets();
    mDefaultView = new LJAbsoluteLayout(this);

    // Created before native code starts, so it can add items right away.
    mMainMenu = new Vector<LJMenuItem>();
    mMenuHandler = 0;

    setContentView(mDefaultView);
    mDefaultView.setFocusable(false);
    // Bound to the main thread's looper, and used by onOptionsItemSelected.
    handler = new Handler();


    mHiddenTextEdit =
        new LJHiddenTextEdit(LJNativeActivity.this);

    mHiddenTextEdit.setText("");
    mHiddenTextEdit.setWidth(100);
    mHiddenTextEdit.setHeight(100);
    mHiddenTextEdit.setX(0);
    // Placed far off-screen but kept in the view tree, so it can take focus and keyboard input
    // unseen.
    mHiddenTextEdit.setY(-10000);

    ViewGroup.LayoutParams lp =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    addContentView(mHiddenTextEdit, lp);

    ViewTreeObserver vto = mDefaultView.getViewTreeObserver();
    // Fires on every layout pass and reports it to native code with (false, 0). The
    // configuration-change listener, by contrast, removes itself.
    vto.addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener()
        {
          @Override
          public void onGlobalLayout()
          {
            ((LJAbsoluteLayout)mDefaultView).nativeOnLayout(false, 0);
          }
        });

    // The keyboard starts hidden when the window gains focus.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    nativeOnCreate();
  }

  /**
   * Native code sees every key down and up first, and a consumed event stops there. An unconsumed
   * menu-key release triggers nativeOnMenuEvent and is consumed. Everything else goes to super.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    int code = event.getKeyCode();
    int action = event.getAction();
    if (action == KeyEvent.ACTION_DOWN)
    {
      if (nativeOnKeyDown(code, event))
        return true;
    }
    else if (action == KeyEvent.ACTION_UP)
    {
      if (nativeOnKeyUp(code, event))
        return true;
    }

    if (code == KeyEvent.KEYCODE_MENU)
    {
      if (action == KeyEvent.ACTION_UP)
      {
        nativeOnMenuEvent();
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

}
