/*
 * Builds the recorder's settings screen. It inflates the layout, loads stored preferences into
 * fields, labels the rows, and routes each row tap through onClick to a dialog, an outside intent
 * or a consent reset. The language, audio-quality and advanced dialogs all use the one dialog1
 * field and change fields in memory. Their dismiss listeners then write the chosen index back
 * through SharedPreferencesUtils. Picking a language also rewrites the resource Configuration's
 * locale and recreates the host activity, while a closed quality dialog is announced through
 * QualityInformer.
 */
package com.mr.general.aaarecord.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.mr.general.aaarecord.GeneralDontDisturbActivity;
import com.mr.general.aaarecord.R;
import com.mr.general.aaarecord.util.LLsayShare;
import com.mr.general.aaarecord.util.MeTool;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This fragment is the single click listener for every row registered in initView, and onClick
 * tells the rows apart by view id.
 */
public class GeneralSettingFragment extends Fragment implements View.OnClickListener{
    private LinearLayout wipe_off_advertising,eu_policy_line;
    private LinearLayout more,call_recorder;
    private LinearLayout contact_us,advanced_setting,eu_policy,focus_us,dont_disturb,ll_theme_style,language,audio_quality;
    private TextView tv_theme_style,tv_audio_quality,tv_language;
    /**
     * Holds 0, 1 or 2 for the high, standard and fluency rows. initData loads it, the quality
     * dialog's rows change it, and that dialog's dismiss listener saves it.
     */
    private int audio_quality_index;
    /**
     * Holds 0, 1 or 2 to match the close-screen, down-luminance and keep-luminance rows of the
     * advanced dialog; when nothing is stored it is 2.
     */
    private int luminance_index;
    /**
     * Decides only the theme row's label text in updateTheme.
     */
    private boolean day;
    /**
     * Decides only which background the advanced dialog uses; like day, it is loaded from the
     * "is_day" key with default false.
     */
    private boolean is_day;
    private Handler mHandler = new Handler();
    /**
     * Index into list_language, matching the cases of selectLanguage and the branches of
     * updateLangName; lAdapter checks the row at this index.
     */
    private int currentPosition;
    private List<String> list_language;
    private View view;
    private long time;
  /**
   * Refers to whichever of the three dialogs was opened last; the language row handler dismisses
   * through it.
   */
  private AlertDialog dialog1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be set before initView and initData, because both look up widgets through it.
        view = inflater.inflate(R.layout.activity_setting,container,false);
        // initView has to run before initData, since the update methods called there write into
        // TextViews that initView finds.
        initView();
      initData();
        return view;
    }

  private void initData() {
    // Defaults used when nothing is stored: luminance 2, quality 1 (standard), night theme and
    // language position 0 (default).
    luminance_index = (int) SharedPreferencesUtils.getData(getContext(), "luminance_index", 2);
    audio_quality_index = (int) SharedPreferencesUtils.getData(getContext(), "audio_quality_index", 1);
    day = (boolean) SharedPreferencesUtils.getData(getContext(), "is_day", false);
    currentPosition = (int) SharedPreferencesUtils.getData(getContext(), "language_current", 0);
    is_day = (boolean) SharedPreferencesUtils.getData(getContext(), "is_day", false);
    // These labels are refreshed from the loaded indexes. updateQualityName also sets
    // UME.VARIATE_FREQUENCY, so opening this screen applies the stored sample rate.
    updateQualityName();
    updateLangName();
    updateTheme();
    // List order is the position contract: the index a row has here is the number saved as
    // "language_current" and handed to selectLanguage.
    list_language = new ArrayList<>();
    list_language.add(getString(R.string.default_lang)); // currentPosition=0
    list_language.add(getString(R.string.hi)); // currentPosition=1
    list_language.add(getString(R.string.en)); // currentPosition=2
    list_language.add(getString(R.string.ar)); // currentPosition=3
    list_language.add(getString(R.string.es)); // currentPosition=4
    list_language.add(getString(R.string.id)); // currentPosition=5
    list_language.add(getString(R.string.ja)); // currentPosition=6
    list_language.add(getString(R.string.ko)); // currentPosition=7
    list_language.add(getString(R.string.pt)); // currentPosition=8
    list_language.add(getString(R.string.ru)); // currentPosition=9
    list_language.add(getString(R.string.zh)); // currentPosition=10
    list_language.add(getString(R.string.zh_rCN)); // currentPosition=11
  }

    private void initView(){
        wipe_off_advertising= view.findViewById(R.id.wipe_off_advertising);
        eu_policy=view.findViewById(R.id.eu_policy);
        more=view.findViewById(R.id.more);
        contact_us=view.findViewById(R.id.contact_us);
        focus_us=view.findViewById(R.id.focus_us);
        dont_disturb=view.findViewById(R.id.dont_disturb);
        advanced_setting=view.findViewById(R.id.advanced_setting);
        audio_quality=view.findViewById(R.id.audio_quality);
        language=view.findViewById(R.id.language);
        tv_language=view.findViewById(R.id.tv_language);
        ll_theme_style=view.findViewById(R.id.theme_style);
        eu_policy_line=view.findViewById(R.id.eu_policy);
        tv_audio_quality = view.findViewById(R.id.tv_audio_quality);
        tv_theme_style=view.findViewById(R.id.tv_theme_style);
        call_recorder=view.findViewById(R.id.call_recorder);
        more.setOnClickListener(this);
        call_recorder.setOnClickListener(this);
        wipe_off_advertising.setOnClickListener(this);
        ll_theme_style.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        focus_us.setOnClickListener(this);
        dont_disturb.setOnClickListener(this);
        eu_policy.setOnClickListener(this);
        advanced_setting.setOnClickListener(this);
        audio_quality.setOnClickListener(this);
        language.setOnClickListener(this);
        // The policy rows are made visible only when AndroidSdk.hasGDPR() is true; otherwise they
        // keep the visibility set in the layout.
        if (AndroidSdk.hasGDPR()){
            eu_policy_line.setVisibility(View.VISIBLE);
            eu_policy.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the label as the language string followed by the chosen name in parentheses; for
     * example, position 2 gives the language text + "(" + the en string + ")". A position outside
     * 0 to 11 leaves the text as it was.
     */
    private void updateLangName(){
        if(currentPosition == 0){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.default_lang)+")");
        }else if(currentPosition == 1){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.hi)+")");
        }else if(currentPosition == 2){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.en)+")");
        }else if(currentPosition == 3){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.ar)+")");
        }else if(currentPosition == 4){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.es)+")");
        }else if(currentPosition == 5){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.id)+")");
        }else if(currentPosition == 6){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.ja)+")");
        }else if(currentPosition == 7){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.ko)+")");
        }else if(currentPosition == 8){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.pt)+")");
        }else if(currentPosition == 9){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.ru)+")");
        }else if(currentPosition == 10){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.zh)+")");
        }else if(currentPosition == 11){
            tv_language.setText(getString(R.string.language)+"("+getString(R.string.zh_rCN)+")");
        }
    }

  /**
   * Changes only the row label, showing day when day is true and night otherwise; no theme is
   * applied here.
   */
  private void updateTheme() {
    if (day){
      tv_theme_style.setText(getString(R.string.theme_style)+"(" + getString(R.string.day) + ")");
    }else{
      tv_theme_style.setText(getString(R.string.theme_style)+"(" + getString(R.string.night) + ")");
    }
  }

  /**
   * Shows a list dialog backed by lAdapter. A row tap stores the position, closes the dialog and
   * applies the locale, while a tap outside closes it with currentPosition unchanged.
   */
  private void showLanguageDialog(){
        View view = View.inflate(getContext(), R.layout.dialog_language,null);
        LinearLayout root = view.findViewById(R.id.root);
        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
        ListView list_language1 = view.findViewById(R.id.list_language);
        list_language1.setAdapter(lAdapter);
        list_language1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dialog1.dismiss();
            currentPosition = position;
            // getContext() is cast to Activity, so the fragment must still be attached to an
            // activity when a row is tapped.
            selectLanguage((Activity) getContext(),currentPosition);
          }
        });
        dialog1 = new AlertDialog.Builder(getContext(),R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.show();
        // show() lets AlertDialog install its own layout, so the custom view is set afterwards to
        // keep it from being replaced; the same order is used in the other two dialogs.
        dialog1.setContentView(view);
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Saving in the dismiss listener means every way of closing the dialog persists
            // currentPosition and refreshes the label, whether or not it changed.
            SharedPreferencesUtils.saveData(getContext(), "language_current", currentPosition);
            Log.e("klt","onDismiss: "+currentPosition);
            updateLangName();
          }
        });
    }
    /**
     * Inflates a new row on each getView call and shows the selected icon only on the row whose
     * position equals currentPosition, so the dialog opens with the stored choice checked.
     */
    BaseAdapter lAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // list_language is filled in initData, so initData must run before the language dialog
            // opens.
            return list_language.size();
        }

        @Override
        public Object getItem(int position) {
            return list_language.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_language,parent,false);
            TextView tv_language = view.findViewById(R.id.tv_language);
            ImageView iv_check= view.findViewById(R.id.iv_check);
            tv_language.setText(list_language.get(position));
            if(position == currentPosition){
                iv_check.setImageResource(R.mipmap.selected);
            }else{
                iv_check.setImageResource(R.mipmap.unselected);
            }
            return view;
        }
    };
    /**
     * Row taps only change the in-memory index and icons. However the dialog closes, onDismiss
     * saves the index, updates label and sample rate, and notifies QualityInformer listeners, even if
     * nothing changed.
     */
    private void showAudioQualityDialog() {
        View view = View.inflate(getContext(),R.layout.dialog_voice_quality,null);
        LinearLayout root = view.findViewById(R.id.root);
        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
        final ImageView iv_quality_high= view.findViewById(R.id.iv_quality_high);
        final ImageView iv_standard= view.findViewById(R.id.iv_standard);
        final ImageView iv_fluency = view.findViewById(R.id.iv_fluency);
        // Checks the row for the stored index; any value other than 0, 1 or 2 leaves the icons as
        // the layout inflates them.
        if(audio_quality_index == 0){
            iv_quality_high.setImageResource(R.mipmap.selected);
            iv_standard.setImageResource(R.mipmap.unselected);
            iv_fluency.setImageResource(R.mipmap.unselected);
        }else if(audio_quality_index == 1){
            iv_quality_high.setImageResource(R.mipmap.unselected);
            iv_standard.setImageResource(R.mipmap.selected);
            iv_fluency.setImageResource(R.mipmap.unselected);
        }else if(audio_quality_index == 2){
            iv_quality_high.setImageResource(R.mipmap.unselected);
            iv_standard.setImageResource(R.mipmap.unselected);
            iv_fluency.setImageResource(R.mipmap.selected);
        }
        view.findViewById(R.id.ll_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_quality_index = 0;
                iv_quality_high.setImageResource(R.mipmap.selected);
                iv_standard.setImageResource(R.mipmap.unselected);
                iv_fluency.setImageResource(R.mipmap.unselected);
            }
        });
        view.findViewById(R.id.ll_standard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_quality_index = 1;
                iv_quality_high.setImageResource(R.mipmap.unselected);
                iv_standard.setImageResource(R.mipmap.selected);
                iv_fluency.setImageResource(R.mipmap.unselected);
            }
        });
        view.findViewById(R.id.ll_fluency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_quality_index = 2;
                iv_quality_high.setImageResource(R.mipmap.unselected);
                iv_standard.setImageResource(R.mipmap.unselected);
                iv_fluency.setImageResource(R.mipmap.selected);
            }
        });
        dialog1 = new AlertDialog.Builder(getContext(),R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCancelable(true);
        dialog1.show();
        dialog1.setContentView(view);
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferencesUtils.saveData(getContext(), "audio_quality_index", audio_quality_index);
                updateQualityName();
                QualityInformer.getInstance().notifyCallback();
            }
        });
    }
    /**
     * Maps the index to both a label and UME.VARIATE_FREQUENCY: 0 gives 44100, 1 gives 16000 and 2
     * gives 8000. Any other index leaves the label and the frequency unchanged.
     */
    private void updateQualityName(){
        if (audio_quality_index == 0){
            tv_audio_quality.setText(getString(R.string.audio_quality)+"("+getString(R.string.high_Q)+")");
            UME.VARIATE_FREQUENCY = 44100;
        }else if (audio_quality_index == 1){
            tv_audio_quality.setText(getString(R.string.audio_quality)+"("+getString(R.string.standard)+")");
            UME.VARIATE_FREQUENCY = 16000;
        }else if (audio_quality_index == 2){
            tv_audio_quality.setText(getString(R.string.audio_quality)+"("+getString(R.string.fluency_set)+")");
            UME.VARIATE_FREQUENCY = 8000;
        }
    }
    /**
     * Follows the quality dialog's pattern for luminance_index: a row tap changes only the field
     * and the icons, and any dismissal saves it under "luminance_index". Unlike the quality
     * dialog, it updates no label and notifies no listener.
     */
    private void showAdvancedSettingDialog() {
        View view = View.inflate(getContext(),R.layout.dialog_record_mode,null);
        LinearLayout root = view.findViewById(R.id.root);
      // is_day selects shape_dialog_rank2 here, while the language and quality dialogs always use
      // shape_dialog_rank.
      if(is_day){
        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank2));
      }else{
        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
      }

        final ImageView iv_close_screen = view.findViewById(R.id.iv_close_screen);
        final ImageView iv_down_luminance= view.findViewById(R.id.iv_down_luminance);
        final ImageView iv_keep_luminance = view.findViewById(R.id.iv_keep_luminance);
        // Marks the stored choice; a value outside 0 to 2 leaves the icons as inflated.
        if(luminance_index == 0){
            iv_close_screen.setImageResource(R.mipmap.selected);
            iv_down_luminance.setImageResource(R.mipmap.unselected);
            iv_keep_luminance.setImageResource(R.mipmap.unselected);
        }else if(luminance_index == 1){
            iv_close_screen.setImageResource(R.mipmap.unselected);
            iv_down_luminance.setImageResource(R.mipmap.selected);
            iv_keep_luminance.setImageResource(R.mipmap.unselected);
        }else if(luminance_index == 2){
            iv_close_screen.setImageResource(R.mipmap.unselected);
            iv_down_luminance.setImageResource(R.mipmap.unselected);
            iv_keep_luminance.setImageResource(R.mipmap.selected);
        }
        view.findViewById(R.id.ll_close_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                luminance_index = 0;
                iv_close_screen.setImageResource(R.mipmap.selected);
                iv_down_luminance.setImageResource(R.mipmap.unselected);
                iv_keep_luminance.setImageResource(R.mipmap.unselected);
            }
        });
        view.findViewById(R.id.ll_down_luminance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                luminance_index = 1;
                iv_close_screen.setImageResource(R.mipmap.unselected);
                iv_down_luminance.setImageResource(R.mipmap.selected);
                iv_keep_luminance.setImageResource(R.mipmap.unselected);
            }
        });
        view.findViewById(R.id.ll_keep_luminance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                luminance_index = 2;
                iv_close_screen.setImageResource(R.mipmap.unselected);
                iv_down_luminance.setImageResource(R.mipmap.unselected);
                iv_keep_luminance.setImageResource(R.mipmap.selected);
            }
        });
        dialog1 = new AlertDialog.Builder(getContext(),R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.setCancelable(true);
        dialog1.show();
        dialog1.setContentView(view);
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferencesUtils.saveData(getContext(), "luminance_index", luminance_index);
            }
        });
    }

    /**
     * Sets the locale on the activity's Configuration for the given option, pushes it into the
     * resources, then recreates the activity so its views are built again with the new strings. An
     * option outside 0 to 11 keeps the current locale but still updates and recreates.
     */
    public void selectLanguage(Activity pContext,final int options){
        Configuration configuration = pContext.getResources().getConfiguration();
        switch (options) {
            case 0:
                configuration.locale = Locale.getDefault();//default language
                break;
            case 1:
                configuration.locale = new Locale("hi","hi");//hi
                break;
            case 2:
                configuration.locale = Locale.ENGLISH;//ENGLISH
                break;
            case 3:
                configuration.locale = new Locale("ar","IL");//ar
                break;
               case 4:
                configuration.locale = new Locale("es","ES");//es
                break;
            case 5:
                configuration.locale = new Locale("id","id");//id
                break;
            case 6:
                configuration.locale = new Locale("ja","JP");//ja
                break;
            case 7:
                configuration.locale = new Locale("ko","KR");//ko
                break;
            case 8:
                configuration.locale = new Locale("pt","PT");//pt
                break;
            case 9:
                configuration.locale = new Locale("ru","ru");//ru
                break;
            case 10:
                configuration.locale = Locale.TAIWAN;//TAIWAN
                break;
            case 11:
                configuration.locale = Locale.SIMPLIFIED_CHINESE;//SIMPLIFIED_CHINESE
                break;
        }
        // recreate must come after updateConfiguration, so that the rebuilt views resolve strings
        // in the new locale.
        getResources().updateConfiguration(configuration,pContext.getResources().getDisplayMetrics());
        pContext.recreate();
    }

    @Override
    public void onClick(View view) {
        // Three rows open the dialogs above, two open store pages, one opens a social page, one
        // starts the do-not-disturb activity, one composes a support email and eu_policy asks
        // AndroidSdk to reset its GDPR state.
        switch (view.getId()){
            case R.id.advanced_setting:
                showAdvancedSettingDialog();
                break;
            case R.id.audio_quality:
                 showAudioQualityDialog();
                break;
            case R.id.more:
                MeTool.openMorePlayStore(getContext(),"https://store.example/developer?id=sample.dev" );
                break;
            case R.id.focus_us:
                startActivity(LLsayShare.newFacebookIntent(getContext().getPackageManager(),"https://social.example/app-page"));
                break;
            case R.id.dont_disturb:
                startActivity(new Intent(getContext(),GeneralDontDisturbActivity.class));
                break;
            case R.id.contact_us:
                if (!TextUtils.isEmpty("support@mail.example")&&"support@mail.example"!=null){
                  LLsayShare.sendEmail("support@mail.example",getContext());
                }
                break;
            case R.id.eu_policy:
                AndroidSdk.resetGDPR();
                break;
            case R.id.language:
                showLanguageDialog();
                break;
            case R.id.call_recorder:
                MeTool.openMorePlayStore(getContext(),"https://store.example/details?id=com.sample.app");
                break;
        }
    }


}
