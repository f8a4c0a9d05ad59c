/*
 * Shows one page of a VIP risk index with four labelled values, built from a page name, a button
 * switch and a data Bundle. newInstance stores these as fragment arguments, and onCreate reads
 * them back into fields. onCreateView fills the title texts, the four labels from a nested
 * "dataBundle" and the four values from the "RR" array. A static isInit flag is set when any
 * instance builds its view and cleared when any instance becomes invisible. The attached host
 * receives button clicks through OnFragmentInteractionListener.
 */
package com.QuavaNo.spcardiac.Streamline.VIP.VipRiskIndexViewGroup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;

public class VipRiskIndex_tab2 extends Fragment{

    private static final String ARG_PARAM1 = "pageIndex";
    private static final String ARG_PARAM2 = "suggestSwitch";
    private static final String ARG_PARAM3 = "someTitle1";

    private String mParam1;
    private String mParam2;
    private Bundle mParam3;
    /**
     * Because it is static, this flag is shared by every instance of the class rather than held
     * per fragment.
     */
    private static boolean isInit;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment VipRiskIndex_tab2.
     */
    public static VipRiskIndex_tab2 newInstance(String param1, String param2,Bundle param3) {
        VipRiskIndex_tab2 fragment = new VipRiskIndex_tab2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments Bundle is kept by Android across fragment re-creation, so onCreate can
        // recover these values from it.
        args.putBundle(ARG_PARAM3, param3);
        System.out.println("newInstance_2");
        fragment.setArguments(args);
        return fragment;
    }
    public VipRiskIndex_tab2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate_2");
        // When there are no arguments, the fields stay null and only a log line records it.
        if (getArguments() != null) {
            System.out.println("onCreate_true");
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getBundle(ARG_PARAM3);
        }else {
            System.out.println("onCreate_false");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("onCreateView_2");
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_vip_risk_index_tab2, container, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle_VipRiskIndex_tab2);
        txtTitle.setText(mParam3.getString("txtTitle"));

        TextView txtRefRange = view.findViewById(R.id.txtRefRange_VipRiskIndex_tab2);
        txtRefRange.setText(mParam3.getString("txtRefRange"));

        TextView txtMeasur = view.findViewById(R.id.txtMeasur_VipRiskIndex_tab2);
        txtMeasur.setText(mParam3.getString("txtMeasur"));

        TextView txtResult_T = view.findViewById(R.id.txtResult_T_VipRiskIndex_tab2);
        txtResult_T.setText(mParam3.getString("txtResult_T"));

        TextView txtResult_V = view.findViewById(R.id.txtResult_V_VipRiskIndex_tab2);
        txtResult_V.setText(mParam3.getString("txtResult_V"));

        TextView txtRefValue = view.findViewById(R.id.txtRefValue_VipRiskIndex_tab2);
        txtRefValue.setText(mParam3.getString("txtRefValue"));

        // The nested "dataBundle" is optional; without it, the four label views keep the text from
        // the layout.
        Bundle bundle = mParam3.getBundle("dataBundle");
        TextView txtMeasurT1 = view.findViewById(R.id.txtMeasurT1_VipRiskIndex_tab2);
        TextView txtMeasurT2 = view.findViewById(R.id.txtMeasurT2_VipRiskIndex_tab2);
        TextView txtMeasurT3 = view.findViewById(R.id.txtMeasurT3_VipRiskIndex_tab2);
        TextView txtMeasurT4 = view.findViewById(R.id.txtMeasurT4_VipRiskIndex_tab2);
        if(bundle != null) {
            txtMeasurT1.setText(bundle.getString("stTitle1"));
            txtMeasurT2.setText(bundle.getString("stTitle2"));
            txtMeasurT3.setText(bundle.getString("stTitle3"));
            txtMeasurT4.setText(bundle.getString("stTitle4"));
        }

        TextView txtMeasurV1 = view.findViewById(R.id.txtMeasurV1_VipRiskIndex_tab2);
        TextView txtMeasurV2 = view.findViewById(R.id.txtMeasurV2_VipRiskIndex_tab2);
        TextView txtMeasurV3 = view.findViewById(R.id.txtMeasurV3_VipRiskIndex_tab2);
        TextView txtMeasurV4 = view.findViewById(R.id.txtMeasurV4_VipRiskIndex_tab2);

        // A non-empty RR must hold at least four strings. Only an empty array is replaced by four
        // "nil" resource strings.
        String[] RR = mParam3.getStringArray("RR");
        if (RR.length == 0) RR = new String[]{getString(R.string.nil), getString(R.string.nil), getString(R.string.nil), getString(R.string.nil)};//沒有ECG時同其他頁顯示nil

        txtMeasurV1.setText(RR[0]);
        txtMeasurV2.setText(RR[1]);
        txtMeasurV3.setText(RR[2]);
        txtMeasurV4.setText(RR[3]);
        Button btn1 = view.findViewById(R.id.btnSuggest_VipRiskIndex_tab2);
        // The button text comes from LanguageUtils.getLan, given a key and a second, Chinese
        // string.
        btn1.setText(LanguageUtils.getLan("pro_sug", "查看顾问建议"));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("內部點擊");
                onButtonPressed_tab2("test");
            }
        });
        // Only the exact string "ON" shows the button; any other value removes it from the layout.
        if (mParam2.equals("ON")) {
            btn1.setVisibility(View.VISIBLE);
        } else {
            btn1.setVisibility(View.GONE);
        }
        // Set only after the whole view is built, so a value of true means some instance finished
        // onCreateView.
        isInit = true;
        return view;
    }

    /**
     * Nothing happens if the fragment is not attached, because the listener is null then.
     */
    public void onButtonPressed_tab2(String uri) {
        if (mListener != null) {
            mListener.onFragment2OnClick(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws immediately.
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
        // Dropping the host reference after detach prevents clicks from reaching a host that is
        // gone.
        mListener = null;
    }

    /**
     * Becoming visible only logs a line; only a transition to invisible changes state, by clearing
     * the shared isInit flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            System.out.println("可見");
        } else {
            System.out.println("佈可見");
            isInit = false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragment2OnClick(String uri);
    }

}
