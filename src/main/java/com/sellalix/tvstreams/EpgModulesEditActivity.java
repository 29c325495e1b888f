/*
 * Screen that lists EPG module files from the TVStreams/epg folder on external storage. Each row
 * has buttons to act on its module, and the menu can add a module or delete all of them. onCreate
 * builds the list and adapter and, when storage permission is granted, starts LoadModulesTask.
 * That task reads the files in the background and publishes one ListItemInfo at a time into the
 * modules list that ModuleListAdapter shows. The stage number kept in TVStreamsApplication gates
 * the work: results that arrive after onDestroy are dropped, and the edit dialog opens only from
 * stage 4 on.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ListItemInfo;
import app.ui.EpgModuleDetailsDialog;
import app.ui.AnalyticsLogger;
import app.ui.DialogDispatchListener;
import app.ui.EpgModulesDialogClickListener;
import app.ui.EpgModuleCallback;
import app.ui.ClickActionListener;
import app.ui.ClickDispatcher;
import app.ui.MultiActionClickListener2;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the EPG module files under the external storage TVStreams/epg folder and lets the user
 * add, edit or delete them. Each lifecycle callback writes a stage number into the shared
 * epgModulesEditStage: onCreate and onStop 1, onStart and onPause 3, onPostCreate 4, onResume 5, onDestroy
 * 0.
 */
public class EpgModulesEditActivity extends Activity {

   public static final int STATE_IDLE;

   public ModuleListAdapter moduleAdapter;
   public ListView moduleList;
   /**
    * Raw list of ListItemInfo entries. It is cleared and filled only on the main thread, through
    * the task's onPreExecute and onProgressUpdate, and it is read by the adapter.
    */
   public ArrayList modules;
   /**
    * Set to this in onCreate and used as the Context for the adapter, the dialogs and the
    * background loader.
    */
   public volatile EpgModulesEditActivity activity;
   public long lastUpdate = 0L;
   /**
    * Kept so onDestroy can dismiss the dialog if it is still showing.
    */
   public EpgModuleDialog editDialog = null;
   public EpgModuleDetailsDialog deleteDialog = null;

   static {
      STATE_IDLE = 0;
   }

   /**
    * Opens the add/edit dialog for previous, or for a new module when previous is null. It does
    * nothing unless the stage is at least 4, that is, between onPostCreate and the next onPause.
    */
   public final void showEditDialog(final ListItemInfo previous) {
      if (TVStreamsApplication.instance.epgModulesEditStage < 4) return;
      try {
         this.editDialog = new EpgModuleDialog(this.activity, previous);
         this.editDialog = new EpgModuleDialog(this.activity, previous != null ? previous.fileName : null);
         this.editDialog.listener = new EpgModuleCallback(this);
         this.editDialog.show();
      } catch (final Exception e) {
         // Failures while building or showing the dialog are logged instead of being thrown out of
         // the click handler.
         AnalyticsLogger.logError(e, e, "AppError", "EpgModulesEditActivity");
      }
   }

   @Override
   public final void onCreate(final Bundle savedInstanceState) {
      // The stage is written before super.onCreate so it is already 1 while the window and views
      // are being set up.
      TVStreamsApplication.instance.epgModulesEditStage = 1;
      this.requestWindowFeature(0);
      super.onCreate(savedInstanceState);
      this.activity = this;
      // When the fullscreen preference is off (its default comes from a boolean resource),
      // FLAG_FULLSCREEN is cleared so the status bar shows.
      if (!TVStreamsApplication.instance.userPrefs.getBoolean("prefFullScreen", this.getResources().getBoolean(R.bool.pref_defaults_fullscreen))) {
         this.getWindow().clearFlags(1024);
      }
      AppUtils.setupActivity(this);
      this.setContentView(R.layout.epg_modules_edit_activity);
      this.moduleList = (ListView) this.findViewById(R.id.activity_root);
      this.modules = new ArrayList();
      this.moduleAdapter = new ModuleListAdapter(this.activity);
      // Lets the buttons inside a row take focus, which the key handling below relies on.
      this.moduleList.setItemsCanFocus(true);
      this.moduleList.setAdapter(this.moduleAdapter);
      // Without storage permission only a short toast is shown; the list stays empty and no loader
      // runs.
      if (!AppUtils.hasStoragePermission(this, false)) {
         AppUtils.showMessage(Toast.LENGTH_SHORT, "Permission denied to access external storage!");
         return;
      }
      new LoadModulesTask().execute(new CharSequence[0]);
   }

   @Override
   public final void onDestroy() {
      // Setting stage 0 first makes any progress updates still queued from the loader be ignored.
      TVStreamsApplication.instance.epgModulesEditStage = 0;
      super.onDestroy();
      // Dismissing open dialogs here keeps them from outliving the activity's window.
      if (this.editDialog != null && this.editDialog.isShowing()) {
         this.editDialog.dismiss();
      }
      if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
         this.deleteDialog.dismiss();
      }
   }

   @Override
   public final void onPause() {
      super.onPause();
      TVStreamsApplication.instance.epgModulesEditStage = 3;
   }

   @Override
   public final void onPostCreate(final Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      TVStreamsApplication.instance.epgModulesEditStage = 4;
   }

   @Override
   public final void onResume() {
      TVStreamsApplication.instance.epgModulesEditStage = 5;
      super.onResume();
   }

   @Override
   public final void onStart() {
      AnalyticsLogger.logScreenView("EpgModulesEditActivity");
      TVStreamsApplication.instance.epgModulesEditStage = 3;
      super.onStart();
   }

   @Override
   public final void onStop() {
      super.onStop();
      TVStreamsApplication.instance.epgModulesEditStage = 1;
   }

   @Override
   public final boolean dispatchKeyEvent(final KeyEvent event) {
      // Moves focus between the list and the buttons of the selected row
      final View selectedView = this.moduleList.getSelectedView();
      if (selectedView != null) {
         View focusedChild;
         switch (event.getKeyCode()) {
            // DPAD_UP on key down: if no button in the selected row holds focus, the list moves
            // focus upward (FOCUS_UP).
            case 19: {
               if (event.getAction() == 0) {
                  focusedChild = selectedView.findFocus();
                  if (focusedChild == null) {
                     this.moduleList.requestFocus(33);
                  }
                  break;
               }
               break;
            }
            // DPAD_DOWN on key down: the same check, moving focus downward (FOCUS_DOWN).
            case 20: {
               if (event.getAction() == 0) {
                  focusedChild = selectedView.findFocus();
                  if (focusedChild == null) {
                     this.moduleList.requestFocus(130);
                  }
                  break;
               }
               break;
            }
            // DPAD_LEFT or DPAD_RIGHT on key up: if the list holds focus but no view in the
            // selected row does, focus goes to that row so its buttons become reachable.
            case 21:
            case 22: {
               if (event.getAction() == 1) {
                  focusedChild = selectedView.findFocus();
                  if (focusedChild == null && this.moduleList.findFocus() != null) {
                     selectedView.requestFocus();
                  }
                  break;
               }
               break;
            }
         }
      }
      // The event is always passed on, so this method only adjusts focus and never consumes a key.
      return super.dispatchKeyEvent(event);
   }

   @Override
   public final void finish() {
      super.finish();
   }

   @Override
   public final void onConfigurationChanged(final Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public final boolean onCreateOptionsMenu(final Menu menu) {
      this.getMenuInflater().inflate(R.menu.fragment_epg_edit, menu);
      // On API 21+ TV devices without a touchscreen, the posted runnable runs after the menu has
      // been laid out. It finds the action menu view that holds the add item and adjusts how it
      // takes focus.
      if (Build.VERSION.SDK_INT >= 21 && AppUtils.isTvDevice(this.activity) && !AppUtils.hasTouchscreen(this.activity)) {
         new Handler().post(new Runnable() {
            @Override
            public final void run() {
               final ActionMenuView myChildView = AppUtils.findActionMenuView(EpgModulesEditActivity.this.activity, R.id.epg_edit_add);
               if (myChildView != null) {
                  AppUtils.fixActionMenuFocus(myChildView);
               }
            }
         });
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public final boolean onOptionsItemSelected(final MenuItem item) {
      if (item.getItemId() == R.id.epg_edit_add) {
         this.showEditDialog(null);
      } else if (item.getItemId() == R.id.epg_edit_delete) {
         // Asks for confirmation before deleting all modules. The yes button is handled by
         // DialogDispatchListener with code 0, and the no button by EpgModulesDialogClickListener.
         new AlertDialog.Builder(this.activity, 2131951822).setTitle("Delete EPG Modules").setMessage("Are you sure you want to delete all custom EPG modules?").setPositiveButton(android.R.string.yes, new DialogDispatchListener(this, 0)).setNegativeButton(android.R.string.no, new EpgModulesDialogClickListener()).setIcon(android.R.drawable.ic_dialog_alert).show();
      }
      // Returns true for every item, so any selection counts as handled here.
      return true;
   }

   @Override
   public final void onWindowFocusChanged(final boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
   }

   /**
    * onPreExecute clears the list on the main thread before loading, so a rerun does not duplicate
    * rows.
    */
   public final class LoadModulesTask extends AsyncTask {
      @Override
      public final Object doInBackground(final Object[] args) {
         String message = null;
         final File modulesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TVStreams/epg/");
         if (!modulesDir.exists() || !modulesDir.isDirectory()) {
            message = "No EPG modules found!";
         } else {
            // listFiles can return null on an I/O error; that case gets the same message as a
            // missing folder. Subfolders are skipped below.
            final File[] modules = modulesDir.listFiles();
            if (modules != null) {
               for (final File module : modules) {
                  if (module.isFile()) {
                     // Each file is published on its own, so rows appear as they load rather than
                     // after the whole scan.
                     this.publishProgress(new ListItemInfo[] { AppUtils.loadEpgModule(EpgModulesEditActivity.this.activity, module) });
                  }
               }
            } else {
               message = "No EPG modules found!";
            }
         }
         return message;
      }

      @Override
      public final void onProgressUpdate(final Object[] item) {
         final ListItemInfo[] progress = (ListItemInfo[]) item;
         // Drops updates once the activity is destroyed (stage 0), and ignores null or wrongly
         // sized batches and modules that failed to load.
         if (TVStreamsApplication.instance.epgModulesEditStage != 0 && progress != null && progress.length == 1) {
            final ListItemInfo module = progress[0];
            if (module != null) {
               EpgModulesEditActivity.this.modules.add(module);
               EpgModulesEditActivity.this.moduleAdapter.notifyDataSetChanged();
            }
         }
      }

      @Override
      public final void onPostExecute(final Object param) {
         final String result = (String) param;
      }

      @Override
      public final void onPreExecute() {
         EpgModulesEditActivity.this.modules.clear();
      }
   }

   public final class ModuleListAdapter extends BaseAdapter {

      public final Activity activity;
      public final EpgModulesEditActivity outer = EpgModulesEditActivity.this;
      public static final int DEFAULT_INDEX = 0;

      @Override
      public final int getCount() {
         // A null list is treated as empty.
         if (EpgModulesEditActivity.this.modules != null) {
            return EpgModulesEditActivity.this.modules.size();
         }
         return 0;
      }

      @Override
      public final Object getItem(final int position) {
         // A bad position yields null instead of an exception.
         ListItemInfo result = null;
         try {
            result = (ListItemInfo) EpgModulesEditActivity.this.modules.get(position);
         } catch (Exception e) {
         }
         return result;
      }

      @Override
      public final long getItemId(final int position) {
         // The id is just the position, so ids shift whenever the list changes.
         return position;
      }

      @Override
      public final View getView(final int position, View convertView, final ViewGroup parent) {
         // Listeners are attached only when a row is first inflated. Recycled rows keep them, and
         // the module to act on reaches them through the button tags set below on every bind.
         if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
            convertView = inflater.inflate(R.layout.epg_modules_edit_item, parent, false);
            final View view = convertView.findViewById(R.id.button_digest);
            view.setOnClickListener(new ClickActionListener(this, 1));
            final View view2 = convertView.findViewById(R.id.button_edit);
            view2.setOnClickListener(new ClickDispatcher(this, 2));
            final View view3 = convertView.findViewById(R.id.button_about);
            view3.setOnClickListener(new MultiActionClickListener2(this, 2));
         }
         final ListItemInfo current = (ListItemInfo) EpgModulesEditActivity.this.modules.get(position);
         final Button about = (Button) convertView.findViewById(R.id.button_about);
         final Button edit = (Button) convertView.findViewById(R.id.button_edit);
         final Button digest = (Button) convertView.findViewById(R.id.button_digest);
         // Tags are refreshed on each bind so a recycled row's buttons act on the module now at
         // this position.
         about.setTag(current);
         digest.setTag(current);
         edit.setTag(current);
         if (current.file != null) {
            ((TextView) convertView.findViewById(R.id.epg_mid)).setText(current.file.getName());
         }
         ((TextView) convertView.findViewById(R.id.epg_name)).setText(TextUtils.isEmpty(current.urlTemplate) ? "N/A" : current.urlTemplate);
         ((TextView) convertView.findViewById(R.id.epg_selected)).setText(TextUtils.isEmpty(current.urlTemplate) ? "N/A" : (current.selected ? "true" : "false"));
         // A missing icon clears the image so a recycled row does not keep the previous module's
         // icon.
         if (current.icon != null) {
            ((ImageView) convertView.findViewById(R.id.epg_icon)).setImageDrawable(current.icon);
         } else {
            ((ImageView) convertView.findViewById(R.id.epg_icon)).setImageResource(0);
         }
         return convertView;
      }

      public ModuleListAdapter(final Activity activity) {
         this.activity = activity;
      }
   }
}
