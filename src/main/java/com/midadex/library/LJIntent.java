/*
 * Builds and launches Android intents that share or open files by path. Each path becomes a
 * content URI through FileProvider when the app targets API 24 or later, or a file URI otherwise,
 * and the same target check decides whether URI read/write grant flags are added. The share and
 * view methods catch any exception, log most of them, and report failure as false instead of
 * throwing.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

class LJIntent 
{
  /**
   * Creates an intent for the given action; from target API 24 on, it also grants receivers read
   * and write access to attached URIs and sets FLAG_ACTIVITY_CLEAR_TOP.
   */
  public static Intent IntentGet(Activity activity, String type)
  {
      Intent intent = new Intent(type);
      
      if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N)
      {
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }

      return intent;
  }
      
  public static Uri UriFromContentPath(Activity activity, String path)
  {
      Uri uri;
      File file = new File(path);
      
      if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N)
      {
          // The authority is the package name plus ".fileprovider", which has to match a
          // FileProvider declared for the app; getUriForFile throws if the path lies outside that
          // provider's configured roots.
          String authority = activity.getApplicationContext().getPackageName() + ".fileprovider";            
          uri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);
      }
      else
      {
          uri = Uri.fromFile(file); 
      }

      return uri;
  }
  
  /**
   * Shares one file through a chooser with the given title; the chosen app's result comes back to
   * the activity under requestCode.
   */
  public static boolean ContentShare
  (
      Activity activity, 
      String packageName, 
      int requestCode,
      String title,
      String path,
      String type)
  {       
      Log.d("NCH", "LJIntent::ContentShare path: '" + path + "' type: '" + type + "'");
      
      try
      {
          Intent intent = LJIntent.IntentGet(activity, Intent.ACTION_SEND);          
          intent.setType(type);
          
          Uri uri = LJIntent.UriFromContentPath(activity, path);
          
          // Reached only if the URI builder yields null; a failure inside getUriForFile is an
          // exception and goes to the catch instead.
          if (uri == null)
          {
              Log.i("NCH", "LJIntent::ContentShare uri is null");
              
              return false;
          }          
          
          intent.putExtra(Intent.EXTRA_STREAM, uri);
          
          activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
      }
      catch (Exception e)
      {
          Log.i("NCH", "LJIntent::ContentShare", e);
          
          return false;
      }
      
      return true;
  }
  
  /**
   * Shares several files at once with ACTION_SEND_MULTIPLE; one URI is built per path, in order,
   * and a null type or path list ends in the catch and returns false.
   */
  public static boolean ContentShare
  (
      Activity activity, 
      String packageName, 
      int requestCode,
      String title,
      String[] pathList,
      String type,
      String[] emailAddresses,
      String mailSubject,
      String mailMessage)
  {       
      Log.d("NCH", "type: '" + type + "'");
      
      try
      {
          Intent intent = LJIntent.IntentGet(activity, Intent.ACTION_SEND_MULTIPLE);          
          intent.setType(type);
          
          // The email extras are added only for the e-mail MIME type.
          if (type.equals("message/rfc822"))
          {              
                intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, mailMessage);                
          }
          
          ArrayList<Uri> list = new ArrayList<Uri>();
          
          for (String path : pathList)
          {  
              list.add(LJIntent.UriFromContentPath(activity, path));
          }
          
          intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
          
          activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
      }
      catch (Exception e)
      {
          Log.i("NCH", "LJIntent::ContentShare", e);
          
          return false;
      }
      
      return true;
  }
  
  /**
   * Sends the files by e-mail: the mailto: selector limits candidate apps to those handling
   * ACTION_SENDTO for mailto, while the ACTION_SEND_MULTIPLE intent carries the addresses,
   * subject, text and file URIs.
   */
  public static boolean ShareContentViaEmail
  (
      Activity activity, 
      String packageName, 
      int requestCode,
      String title,
      String[] pathList,
      String type,
      String[] emailAddresses,
      String mailSubject,
      String mailMessage)
  {       
      try
      {
          Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
          selectorIntent.setData(Uri.parse("mailto:"));
          
          Intent shareIntent = LJIntent.IntentGet(activity, Intent.ACTION_SEND_MULTIPLE);          

          shareIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
          shareIntent.putExtra(Intent.EXTRA_TEXT, mailMessage);                

          shareIntent.setSelector(selectorIntent);
          
          ArrayList<Uri> list = new ArrayList<Uri>();
          
          for (String path : pathList)
          {  
              list.add(LJIntent.UriFromContentPath(activity, path));
          }
          
          shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
          
          activity.startActivityForResult(Intent.createChooser(shareIntent, title), requestCode);
      }
      catch (Exception e)
      {
          Log.i("NCH", "LJIntent::ShareContentViaEmail", e);
          
          return false;
      }
      
      return true;
  }

  /**
   * Opens one file with an app that views the given MIME type; any failure returns false without
   * being logged.
   */
  public static boolean ViewContent
  (
      Activity activity, 
      String path, 
      String mimeTypeString,
      int requestCode)
  {       
      try
      {
          Intent viewIntent = LJIntent.IntentGet(activity, Intent.ACTION_VIEW);
          viewIntent.setDataAndType(LJIntent.UriFromContentPath(activity, path), mimeTypeString);
          activity.startActivityForResult(viewIntent, requestCode);
          
      }
      catch (Exception e)
      {
          return false;
      }

      return true;
  }

}
