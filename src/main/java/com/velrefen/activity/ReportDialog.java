/*
 * Dialog for entering a latitude and longitude as whole degrees plus decimal minutes, with a
 * hemisphere toggle for each. onCreate calls init, which inflates the layout and binds the views.
 * It then attaches per-field range clamps and minute filters, selects S and E, and passes the
 * constructor's txt to setValue so an earlier position can prefill the form. The hemisphere
 * buttons only flip flg_SN and flg_EW and recolour themselves. submission reads the four trimmed
 * fields and both flags, checks the combined degrees, and hands formatted strings to the
 * OnConfirmListener before dismissing.
 */
package com.velrefen.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DecimalDigitsInputFilter;
import com.velrefen.util.ToastUitl;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout rl_out;
    private EditText et_sn_1;//SN1
    private EditText et_sn_2;//SN2
    private EditText et_ew_1;// EW1
    private EditText et_ew_2;//EW2
    private TextView btn_s;//南
    private TextView btn_n;//北
    private TextView btn_e;//东
    private TextView btn_w;//西
    private Button rl_start;
    private OnConfirmListener listener = null;
    private Context context;

    private boolean flg_SN;//指南南北   true南 false北
    private boolean flg_EW;//指东东西   true东 false西
    /**
     * Prefill text for setValue; the constructor only stores it because the views are not inflated
     * until onCreate.
     */
    private String txt;

    public ReportDialog(Context context, String txt) {
        super(context, R.style.dialog_report);
        this.context = context;
        this.txt = txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_report, null);
        setContentView(v);

        rl_out = (RelativeLayout) v.findViewById(R.id.rl_out);
        et_sn_1 = (EditText) v.findViewById(R.id.et_sn_1);
        et_sn_2 = (EditText) v.findViewById(R.id.et_sn_2);
        et_ew_1 = (EditText) v.findViewById(R.id.et_ew_1);
        et_ew_2 = (EditText) v.findViewById(R.id.et_ew_2);
        btn_s = (TextView) v.findViewById(R.id.btn_s);
        btn_n = (TextView) v.findViewById(R.id.btn_n);
        btn_e = (TextView) v.findViewById(R.id.btn_e);
        btn_w = (TextView) v.findViewById(R.id.btn_w);
        rl_start = (Button) v.findViewById(R.id.rl_start);

        // Degrees are clamped as integers to 0–90 and 0–180, and minutes as decimals to 0–59.99.
        // The clamps work field by field, so 90 degrees with 30 minutes passes here and is only
        // rejected in submission.
        setEdittextN(et_sn_1, 0, 90);
        setEdittextD(et_sn_2, 0.00, 59.99);
        setEdittextN(et_ew_1, 0, 180);
        setEdittextD(et_ew_2, 0.00, 59.99);

        // setFilters replaces the whole filter array, so each minute field keeps only this
        // DecimalDigitsInputFilter.
        et_sn_2.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        et_ew_2.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        rl_out.setOnClickListener(this);
        rl_start.setOnClickListener(this);
        btn_s.setOnClickListener(this);
        btn_n.setOnClickListener(this);
        btn_e.setOnClickListener(this);
        btn_w.setOnClickListener(this);
        // These defaults run before setValue, so a prefill without an N or W letter leaves the
        // dialog on S and E.
        selectDirection("s");
        selectDirection("e");
        setValue(txt);
    }

    /**
     * Sets one flag and shows the chosen button in colorPrimary while greying its partner. "s" and
     * "n" touch only the latitude pair, "e" and "w" only the longitude pair, and any other string
     * changes nothing.
     */
    private void selectDirection(String directionStr) {
        if (directionStr.equals("s")) {
            flg_SN = true;
            btn_s.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            btn_n.setTextColor(context.getResources().getColor(R.color.color_light_gray));
        } else if (directionStr.equals("n")) {
            flg_SN = false;
            btn_s.setTextColor(context.getResources().getColor(R.color.color_light_gray));
            btn_n.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else if (directionStr.equals("e")) {
            flg_EW = true;
            btn_e.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            btn_w.setTextColor(context.getResources().getColor(R.color.color_light_gray));
        } else if (directionStr.equals("w")) {
            flg_EW = false;
            btn_e.setTextColor(context.getResources().getColor(R.color.color_light_gray));
            btn_w.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    public String getET_SN_1() {
        return et_sn_1.getText().toString().trim();
    }

    public String getET_SN_2() {
        return et_sn_2.getText().toString().trim();
    }

    public String getET_EW_1() {
        return et_ew_1.getText().toString().trim();
    }

    public String getET_EW_2() {
        return et_ew_2.getText().toString().trim();
    }

    public boolean getSelect_SN() {
        return flg_SN;
    }

    public boolean getSelect_EW() {
        return flg_EW;
    }


    /**
     * Stops at the first failure with a centred toast: any empty field, then latitude sn1 + sn2/60
     * above 90, then longitude ew1 + ew2/60 above 180. For example, 90 and 30 give 90.5 and are
     * rejected, while a longitude of 121 and 30 gives 121.5 and passes.
     */
    private void submission() {
        String sn1 = getET_SN_1();
        String sn2 = getET_SN_2();
        String ew1 = getET_EW_1();
        String ew2 = getET_EW_2();
        String selectSN = getSelect_SN() ? "S" : "N";
        String selectEW = getSelect_EW() ? "E" : "W";

        if ("".equals(sn1) || "".equals(sn2) || "".equals(ew1) || "".equals(ew2)) {
            ToastUitl.showToastCenter(context.getString(R.string.username_null));
        } else if (Double.parseDouble(sn1) + Double.parseDouble(sn2) / 60 > 90) {
            ToastUitl.showToastCenter(context.getString(R.string.lat_error));
        } else if (Double.parseDouble(ew1) + Double.parseDouble(ew2) / 60 > 180) {
            ToastUitl.showToastCenter(context.getString(R.string.lon_error));
        } else {
            // Longitude is passed first, e.g. onConfirm("121°30′E", "31°12.5′N"). The dialog
            // closes even when no listener is set.
            if (listener != null) listener.onConfirm(ew1 + "°" + ew2 + "′" + selectEW, sn1 + "°" + sn2 + "′" + selectSN);
            dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Tapping rl_out closes the dialog without submitting.
            case R.id.rl_out:
                dismiss();

                break;
            case R.id.btn_s:
                selectDirection("s");
                break;
            case R.id.btn_n:
                selectDirection("n");
                break;
            case R.id.btn_e:
                selectDirection("e");
                break;
            case R.id.btn_w:
                selectDirection("w");
                break;

            case R.id.rl_start:
                if (!AndroidUtil.isFastDoubleClick()) //防止重复点击
                    submission();
                break;
        }
    }

    /**
     * Expects text shaped like "31°12.5′N 121°30′E". One space separates latitude from longitude,
     * ° splits the degrees from the rest, and ′ splits the minutes from the hemisphere letter. If
     * any split does not give exactly two pieces, every field is left untouched. String.split
     * drops trailing empty strings, so a part with nothing after ′ also fails this check.
     */
    public void setValue(String txt) {

        String SN = "";
        String EW = "";
        String host_SN_1 = "";
        String host_SN_2 = "";
        String host_EW_1 = "";
        String host_EW_2 = "";
        String codeSN = "";
        String[] strings = txt.split(" ");
        if (strings != null && strings.length == 2) {
            SN = strings[0];
            EW = strings[1];

            String[] strSN = SN.split("°");
            String[] strEW = EW.split("°");

            if (strSN != null && strSN.length == 2 && strEW != null && strEW.length == 2) {
                host_SN_1 = strSN[0];
                host_EW_1 = strEW[0];
                String[] strSN_split = strSN[1].split("′");
                String[] strEW_split = strEW[1].split("′");

                if (strSN_split != null && strSN_split.length == 2 && strEW_split != null && strEW_split.length == 2) {
                    host_SN_2 = strSN_split[0];
                    host_EW_2 = strEW_split[0];
                    codeSN = strSN_split[1];
                    String codeEW = strEW_split[1];

                    // The views are null until init runs, so an earlier call fills nothing.
                    // setText passes through the clamping watchers: a prefilled latitude of 95
                    // shows as 90, and a value failing the number check blanks the field. The
                    // cursor is then moved to the end.
                    if (et_sn_1 != null) {
                        et_sn_1.setText(AndroidUtil.isNumber(host_SN_1) ? host_SN_1 : "");
                        et_sn_1.setSelection(et_sn_1.getText().length());
                    }
                    if (et_ew_1 != null) {
                        et_ew_1.setText(AndroidUtil.isNumber(host_EW_1) ? host_EW_1 : "");
                        et_ew_1.setSelection(et_ew_1.getText().length());
                    }
                    if (et_sn_2 != null) {
                        et_sn_2.setText(AndroidUtil.isNumeric(host_SN_2) ? host_SN_2 : "");
                        et_sn_2.setSelection(et_sn_2.getText().length());
                    }
                    if (et_ew_2 != null) {
                        et_ew_2.setText(AndroidUtil.isNumeric(host_EW_2) ? host_EW_2 : "");
                        et_ew_2.setSelection(et_ew_2.getText().length());
                    }
                    // Only N and W switch the toggles; S, E or any other letter keeps the current
                    // selection.
                    if (btn_s != null && btn_n != null && codeSN.equals("N")) {
                        selectDirection("n");
                    }

                    if (btn_w != null && btn_e != null && codeEW.equals("W")) {
                        selectDirection("w");
                    }
                }
            }
        }
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.listener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(String EW, String SN);
    }

    private void setEdittextN(EditText editText, int min, int max) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Drops one leading zero, so "05" becomes "5". The delete re-enters afterTextChanged,
            // so "005" also ends as "5". A value outside min..max is replaced by that bound with
            // the cursor after it; for example, typing 200 into the longitude degree field yields
            // 180.
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("0") && s.toString().length() > 1) {
                    s.delete(0, 1);
                }
                if (!s.toString().equals("")) {
                    if (Integer.parseInt(s.toString().trim()) < min) {
                        editText.setText("" + min);
                        editText.setSelection(("" + min).length());
                    }
                    if (Integer.parseInt(s.toString().trim()) > max) {
                        editText.setText("" + max);
                        editText.setSelection(("" + max).length());
                    }
                }

            }
        });
    }

    private void setEdittextD(EditText editText, double min, double max) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            public void afterTextChanged(Editable s) {
                // Works like the integer clamp, except that a zero followed by '.' is kept so
                // "0.5" can be typed, while "07" becomes "7". Bounds are written in double string
                // form, so the clamps show "59.99" and "0.0".
                if (s.toString().startsWith("0") && s.toString().length() > 1 && s.charAt(1) != '.') {
                    s.delete(0, 1);
                }
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString().trim()) < min) {
                        editText.setText("" + min);
                        editText.setSelection(("" + min).length());
                    }
                    if (s.length() > 0 && Double.parseDouble(s.toString().trim()) > max) {
                        editText.setText("" + max);
                        editText.setSelection(("" + max).length());
                    }
                }

            }
        });
    }
}
