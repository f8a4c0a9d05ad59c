/*
 * Shows one page of a VIP risk index as a fragment: title, reference range, measurement labels,
 * three measured values and an optional suggestion button. newInstance packs a page name, a button
 * switch and a data Bundle into the fragment arguments. onCreate copies them into fields, and
 * onCreateView then fills the views from them and colours values outside the page's thresholds
 * red. The host must implement OnFragmentInteractionListener, which is checked in onAttach. Button
 * clicks reach the host through onButtonPressed_tab1 while attached.
 */
package com.QuavaNo.spcardiac.Streamline.VIP.VipRiskIndexViewGroup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;

public class VipRiskIndex_tab1 extends Fragment {

    /**
     * newInstance writes these keys and onCreate reads them back, so the two must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "pageIndex";
    private static final String ARG_PARAM2 = "suggestSwitch";
    private static final String ARG_PARAM3 = "someTitle1";

    private String mParam1;
    private String mParam2;
    private Bundle mParam3;

    private OnFragmentInteractionListener mListener;
    private String[] def = {""};
    /**
     * Values go into the arguments Bundle rather than fields because Android keeps fragment
     * arguments when it re-creates the fragment, so onCreate can restore them.
     */
    public static VipRiskIndex_tab1 newInstance(String param1, String param2,Bundle param3) {
        VipRiskIndex_tab1 fragment = new VipRiskIndex_tab1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBundle(ARG_PARAM3, param3);
        System.out.println("newInstance_1");
        fragment.setArguments(args);
        return fragment;
    }
    public VipRiskIndex_tab1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate_1");
        // With no arguments, all three fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getBundle(ARG_PARAM3);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("onCreateView_1");
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_vip_risk_index_tab1, container, false);

        TextView txtTitle = view.findViewById(R.id.txtTitle_VipRiskIndex_tab1);
        // Every text comes from mParam3 under a fixed key; an absent key yields null and the
        // TextView shows empty text.
        txtTitle.setText(mParam3.getString("txtTitle"));

        TextView txtRefRange = view.findViewById(R.id.txtRefRange_VipRiskIndex_tab1);
        txtRefRange.setText(mParam3.getString("txtRefRange"));

        TextView txtMeasur = view.findViewById(R.id.txtMeasur_VipRiskIndex_tab1);
        txtMeasur.setText(mParam3.getString("txtMeasur"));

        TextView txtResult_T = view.findViewById(R.id.txtResult_T_VipRiskIndex_tab1);
        txtResult_T.setText(mParam3.getString("txtResult_T"));

        TextView txtResult_V = view.findViewById(R.id.txtResult_V_VipRiskIndex_tab1);
        txtResult_V.setText(mParam3.getString("txtResult_V"));

        TextView txtRefValue = view.findViewById(R.id.txtRefValue_VipRiskIndex_tab1);
        txtRefValue.setText(mParam3.getString("txtRefValue"));

        TextView txtMeasurV1 = view.findViewById(R.id.txtMeasurV1_VipRiskIndex_tab1);
        TextView txtMeasurV2 = view.findViewById(R.id.txtMeasurV2_VipRiskIndex_tab1);
        TextView txtMeasurV3 = view.findViewById(R.id.txtMeasurV3_VipRiskIndex_tab1);
        // RR is expected to hold at least three strings, one per value row.
        String[] RR = mParam3.getStringArray("RR");
        // "Page2" shows a single percentage: RR[0] = "7.5" becomes "7.5%" in the first row, and
        // the other two rows are hidden.
        if (mParam1.equals("Page2")) {
            String measure = RR[0];
            txtMeasurV1.setText(measure+"%");
            txtMeasurV2.setText(measure+"%");
            txtMeasurV3.setText(measure+"%");
            txtMeasurV2.setVisibility(View.GONE);
            txtMeasurV3.setVisibility(View.GONE);
        } else {
            // Other pages show all three values, and rows hidden by a previous Page2 layout are
            // made visible again.
            txtMeasurV1.setText(RR[0]);
            txtMeasurV2.setText(RR[1]);
            txtMeasurV3.setText(RR[2]);
            txtMeasurV2.setVisibility(View.VISIBLE);
            txtMeasurV3.setVisibility(View.VISIBLE);
        }
        Button btn1 = view.findViewById(R.id.btnSuggest_VipRiskIndex_tab1);
        // The text comes from LanguageUtils.getLan, given a key and a second, Chinese string.
        btn1.setText(LanguageUtils.getLan("pro_sug", "查看顾问建议"));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("內部點擊");
                onButtonPressed_tab1("test");
            }
        });
        // The match is exact and case-sensitive: only "ON" shows the button, and any other value
        // removes it from the layout.
        if (mParam2.equals("ON")) {
            btn1.setVisibility(View.VISIBLE);
        } else {
            btn1.setVisibility(View.GONE);
        }
        // Highlight values outside the page's reference range in red
        switch (mParam1) {
            // Red unless the value lies within 600 to 1200 inclusive, because both comparisons are
            // strict. For example, 1250 or 550 turns red, while 600 and 1200 stay as laid out.
            // Integer.parseInt throws NumberFormatException on non-integer text such as "7.5".
            case "Page1":
                if (Integer.parseInt(RR[0]) > 1200 || Integer.parseInt(RR[0]) < 600) {
                    txtMeasurV1.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(RR[1]) > 1200 || Integer.parseInt(RR[1]) < 600) {
                    txtMeasurV2.setTextColor(getResources().getColor(R.color.colorRed_2));
                }

                if (Integer.parseInt(RR[2]) > 1200 || Integer.parseInt(RR[2]) < 600) {
                    txtMeasurV3.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                break;
            case "Page2":
                // Parsed as floats, so decimals are accepted: "10.5" turns red, "10" does not.
                if (Float.parseFloat(RR[0]) > 10) {
                    txtMeasurV1.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Float.parseFloat(RR[1]) > 10) {
                    txtMeasurV2.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Float.parseFloat(RR[2]) > 10) {
                    txtMeasurV3.setTextColor(getResources().getColor(R.color.colorRed_2));
                }

                break;
            case "Page3":
                // Strictly above 200 turns red, so 201 is red and 200 is not.
                if (Integer.parseInt(RR[0]) > 200) {
                    txtMeasurV1.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(RR[1]) > 200) {
                    txtMeasurV2.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(RR[2]) > 200) {
                    txtMeasurV3.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                break;
            // Page4 applies no colouring, so the layout's colours remain.
            case "Page4":
                break;
            case "Page5":
                // Strictly above 100 turns red.
                if (Integer.parseInt(RR[0]) > 100) {
                    txtMeasurV1.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(RR[1]) > 100) {
                    txtMeasurV2.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(RR[2]) > 100) {
                    txtMeasurV3.setTextColor(getResources().getColor(R.color.colorRed_2));
                }
                break;
            // An unrecognised page name paints all three values dark gray instead of checking
            // thresholds.
            default:
                txtMeasurV1.setTextColor(Color.DKGRAY);
                txtMeasurV2.setTextColor(Color.DKGRAY);
                txtMeasurV3.setTextColor(Color.DKGRAY);
                break;

        }

        return view;
    }

    /**
     * The click is forwarded to the host only while attached; after onDetach the listener is null
     * and clicks are ignored.
     */
    public void onButtonPressed_tab1(String uri) {
        if (mListener != null) {
            mListener.onFragment1OnClick(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to the activity after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragment1OnClick(String uri);
    }

}
