/*
 * Handles two dialog buttons chosen by mode. Mode 0 fills a channel-edit dialog with the lowest
 * free channel id. Any other mode validates a list-edit dialog's inputs, copies them into a
 * StreamSource and saves it. The dialog passed in must be the type its mode expects, because each
 * branch casts it. Saving runs on the calling thread: it assigns a list id if the list has none,
 * writes the list and, on success, tells the dialog's listener; both branches ignore taps that
 * come too soon after the last accepted one.
 */
package app.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.ServerSyncTask;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.HashMap;
import java.util.Map;

public final class DialogClickListener4 implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DialogClickListener4(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        switch (mode) {
            case 0: {
                ChannelEditDialog dlg = (ChannelEditDialog)this.dialog;
                // Taps less than 100 ms after the last accepted one do nothing, and only accepted
                // taps move lastClickTime forward.
                if(SystemClock.elapsedRealtime() - dlg.lastClickTime >= 100) {
                    dlg.lastClickTime = SystemClock.elapsedRealtime();
                    DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
                    // Stays -1 when no database handle is available or every id from 1 to 99999 is
                    // taken; the id field is then left unchanged.
                    long freeChannelId = -1;
                    synchronized(db) {
                        SQLiteDatabase sqlDB = db.getWritableDb();
                        if (sqlDB != null) {
                            long id = 0;
                            // Looks for the lowest unused channel id up to 99999
                            while (true) {
                                id++;
                                // Each probe is a separate query limited to one row, so finding
                                // free id n costs n queries.
                                Cursor cursor = sqlDB.query(true, "channels", new String[]{"channel_id"}, "channel_id=" + id, null, null, null, null, "1");
                                boolean free = cursor.getCount() == 0;
                                cursor.close();
                                // Example: with ids 1, 2 and 4 in use, the probes for 1 and 2 find
                                // rows and continue, and 3 is free and chosen. Once id reaches
                                // 100000, the loop exits without an id.
                                if (id <= 99999) {
                                    if (!free) {
                                        continue;
                                    }
                                    freeChannelId = id;
                                }
                                // The helper is released on the way out of the loop, whether or
                                // not a free id was found.
                                db.releaseDatabase();
                                break;
                            }
                        }
                    }
                    if (freeChannelId > 0) {
                        ((EditText)dlg.findViewById(R.id.channel_id)).setText(String.valueOf(freeChannelId));
                    }
                }
                break;
            }
            default: {
                ListEditDialog dlg = (ListEditDialog)this.dialog;
                // The list branch drops taps within 500 ms of the last accepted one rather than
                // 100 ms.
                if(SystemClock.elapsedRealtime() - dlg.lastClickTime >= 500) {
                    dlg.lastClickTime = SystemClock.elapsedRealtime();
                    // editedList is null for a new list. In that case a new StreamSource is built
                    // from the entered URI and name once validation passes.
                    StreamSource mList = dlg.editedList;
                    StreamSource list = mList;
                    // Name comes from tagsInput and the URI from urlInput, both trimmed; the
                    // remaining text fields are stored untrimmed.
                    String name = dlg.tagsInput.getText().toString().trim();
                    String uriString = dlg.urlInput.getText().toString().trim();

                    // Text made only of letters, digits, dots and whitespace, but not only digits
                    // (such as 'de'), starts a ServerSyncTask with that text as clientCountry.
                    // This runs before, and regardless of, the validation below.
                    if (!TextUtils.isEmpty(uriString) && !TextUtils.isDigitsOnly(uriString.trim())
                            && uriString.matches("[.\\sa-zA-Z\\d]+")) {
                        ServerSyncTask syncTask = new ServerSyncTask(dlg.activity.getApplicationContext());
                        syncTask.clientCountry = uriString;
                        syncTask.execute(new Boolean[0]);
                    }

                    // The radio buttons map to list types 1 to 4; with none checked, a toast is
                    // shown and the switch is left without saving.
                    int selStreamType = dlg.qualityGroup.getCheckedRadioButtonId();
                    int streamType;
                    if (selStreamType == R.id.m3uRadio) {
                        streamType = 1;
                    } else if (selStreamType == R.id.xmlRadio) {
                        streamType = 2;
                    } else if (selStreamType == R.id.jsonRadio) {
                        streamType = 3;
                    } else if (selStreamType == R.id.regexRadio) {
                        streamType = 4;
                    } else {
                        AppUtils.showMessage(Toast.LENGTH_SHORT, "Error: No module selected!");
                        // break leaves the switch, so nothing is validated or saved and the dialog
                        // stays open.
                        break;
                    }
                    // Checks run in the order: URI present, URI accepted by
                    // AppUtils.isValidStreamUrl, name present. Only the first failing check shows
                    // its message, and nothing is saved.
                    if (TextUtils.isEmpty(uriString)) {
                        AppUtils.showMessage(Toast.LENGTH_SHORT, "Error: Missing Uri!");
                    } else if (!AppUtils.isValidStreamUrl(uriString)) {
                        AppUtils.showMessage(Toast.LENGTH_SHORT, "Error: Wrong Uri!");
                    } else if (TextUtils.isEmpty(name)) {
                        AppUtils.showMessage(Toast.LENGTH_SHORT, "Error: Missing Name!");
                    } else {
                        if (list == null) {
                            // Uri.parse does no validation of its own; the text was already
                            // checked by isValidStreamUrl above.
                            Uri listUri = Uri.parse(uriString);
                            list = new StreamSource(listUri, name);
                        }

                        // Local file lists always get -1. Other lists take the number typed in
                        // durationInput, or -1 when it is empty or not an integer, and the value
                        // is stored through setIndex.
                        int lastScan;
                        if (!"file".equalsIgnoreCase(list.getUri().getScheme())) {
                            try {
                                lastScan = Integer.parseInt(dlg.durationInput.getText().toString());
                            } catch (Exception e) {
                                lastScan = -1;
                            }
                        } else {
                            lastScan = -1;
                        }

                        // The checkbox states and setRank overwrite whatever values an edited list
                        // already had.
                        list.setName(name);
                        list.setEncrypted(dlg.enabledCheckBox.isChecked());
                        list.setChecked(dlg.ccCheckBox.isChecked());
                        list.setSelected(dlg.audioCheckBox.isChecked());
                        list.setPinned(dlg.videoCheckBox.isChecked());
                        list.setRank(streamType);
                        list.setStream(dlg.userAgentInput.getText().toString());
                        // name is reused to read each category field. Each non-empty field appends
                        // KEY:value followed by a comma to the filter string.
                        name = ((EditText)dlg.findViewById(R.id.categoryNameInput)).getText().toString();
                        String uriFilter;
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = "NAME:" + name + ",";
                        } else {
                            uriFilter = "";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryUrlInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "URL:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryVideoCodecInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "VIDEO_CODEC:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryVideoWidthInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "VIDEO_WIDTH:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryVideoHeightInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "VIDEO_HEIGHT:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryAudioInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "AUDIO:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryCcInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "CC:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryBitrateInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "BITRATE:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.categoryQualityInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "QUALITY:" + name + ",";
                        }

                        // Example: category name 'News' and bitrate '3000' give
                        // 'NAME:News,BITRATE:3000,', which is trimmed here to
                        // 'NAME:News,BITRATE:3000'. With no fields filled, the filter stays empty.
                        if (uriFilter.length() > 0 && uriFilter.charAt(uriFilter.length() - 1) == ',') {
                            uriFilter = uriFilter.substring(0, uriFilter.length() - 1);
                        }

                        list.setCategory(uriFilter);
                        list.setLink(dlg.groupsInput.getText().toString());
                        // Only non-empty fields get a key, so an empty map means no XML fields.
                        Map<String, String> renameRules = new HashMap<>();
                        name = ((EditText)dlg.findViewById(R.id.groupNameInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("NAME", name);
                        }

                        // uriString is reused for the group URL field, so the entered stream URI
                        // text is not available after this point.
                        uriString = ((EditText)dlg.findViewById(R.id.groupUrlInput)).getText().toString();
                        if (!TextUtils.isEmpty(uriString)) {
                            renameRules.put("URL", uriString);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupVideoCodecInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("VIDEO_CODEC", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupVideoWidthInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("VIDEO_WIDTH", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupVideoHeightInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("VIDEO_HEIGHT", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupAudioInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("AUDIO", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupCcInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("CC", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupBitrateInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("BITRATE", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.groupQualityInput)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("QUALITY", name);
                        }

                        list.setHeaders(renameRules);
                        list.setUserAgent(dlg.headersInput.getText().toString());
                        list.setReferer(dlg.pathInput.getText().toString());
                        list.setOrigin(dlg.titleInput.getText().toString());
                        list.setTitle(dlg.descriptionInput.getText().toString());
                        list.setLinkTemplate(dlg.nameInput.getText().toString());
                        list.setTitleTemplate(dlg.epgUrlInput.getText().toString());
                        list.setSummary(dlg.logoInput.getText().toString());
                        list.setEnabled(dlg.linksCheckBox.isChecked());
                        list.setLive(dlg.optionsCheckBox.isChecked());
                        list.setIndex(lastScan);
                        // A negative duration means the list has no database id yet, so an id is
                        // looked up or created from its URI and name before the list is saved.
                        if (list.getDuration() < 0) {
                            long listID = TVStreamsApplication.instance.getDatabase().findOrCreateListId(list.getUri(), list.getName());
                            list.setDuration(listID);
                        }

                        long listID = TVStreamsApplication.instance.getDatabase().saveList(list);
                        // Only a positive id counts as success; the listener then gets the saved
                        // list and whether it is new.
                        if (listID > 0) {
                            // The saved id is written back into the list before the listener
                            // receives it.
                            list.setDuration(listID);
                            if (dlg.listener != null) {
                                dlg.listener.onListSaved(list, dlg.isNewList);
                            }

                            // A failure to dismiss is logged rather than thrown, since the list is
                            // already saved.
                            try {
                                dlg.dismiss();
                            } catch (Exception e) {
                                AnalyticsLogger.logError(e, e, "AppError", "b0");
                            }
                        } else {
                            // The dialog stays open with its inputs intact, so the save can be
                            // retried.
                            AppUtils.showMessage(Toast.LENGTH_SHORT, "Error while trying to write to database!");
                        }
                    }
                }
            }
        }
    }
}
