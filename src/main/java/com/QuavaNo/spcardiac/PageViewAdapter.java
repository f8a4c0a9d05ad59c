/*
 * Shows a list whose length and row layouts come entirely from a list of type codes.
 * getItemViewType maps codes 1, 2 and 3 to three view types, and onCreateViewHolder inflates the
 * matching layout into its own holder class. onBindViewHolder chooses its branch by holder class
 * and writes fixed text.
 */
package com.QuavaNo.spcardiac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.Streamline.VIP.ContactItems;

import java.util.List;

public class PageViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type ids equal the type codes, so getItemViewType passes 1 to 3 through
     * unchanged.
     */
    private int LAYOUT_FIRST = 1;
    private int LAYOUT_SECOND = 2;
    private int LAYOUT_THIRD = 3;

    private List<ContactItems> players;
    private List<Integer> typeList;

    /**
     * The three holder classes differ only in the layout they are inflated from; each looks up
     * both text views by the same ids, and findViewById gives null if a layout lacks one.
     */
    public class FristViewHolder extends RecyclerView.ViewHolder {//如果类型为1则为此类型
        public TextView txtTitle1, txtTitle2;


        public FristViewHolder(View itemView) {

            super(itemView);//HolderView
            txtTitle1 =  itemView.findViewById(R.id.txtUserName_contact_items);
            txtTitle2 =  itemView.findViewById(R.id.txtUserMail_contact_items);

        }
    }

    public class SecondViewHolder extends RecyclerView.ViewHolder {//如果类型为2则为此类型
        public TextView txtTitle1, txtTitle2;


        public SecondViewHolder(View itemView) {

            super(itemView);//HolderView
            txtTitle1 =  itemView.findViewById(R.id.txtUserName_contact_items);
            txtTitle2 =  itemView.findViewById(R.id.txtUserMail_contact_items);

        }


    }

    public class ThirdViewHolder extends RecyclerView.ViewHolder {//如果类型为3则为此类型
        public TextView txtTitle1, txtTitle2;


        public ThirdViewHolder(View itemView) {

            super(itemView);//HolderView
            txtTitle1 =  itemView.findViewById(R.id.txtUserName_contact_items);
            txtTitle2 =  itemView.findViewById(R.id.txtUserMail_contact_items);

        }


    }


    /**
     * Only the reference is stored, so changes the caller makes to typeList show up after the
     * caller notifies the adapter.
     */
    public PageViewAdapter(List<Integer> typeList) {
        this.typeList = typeList;
    }

    @Override
    public int getItemCount() {
        //数据总数为集合的长度
        return typeList.size();
    }

    /**
     * For example, typeList [1, 3, 3] gives three rows: the first from list_item_pager1 and the
     * next two from list_item_pager3. Any other code yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        //根据数据源返回数据是哪一项的类型，从而决定引入那个布局
        if (typeList.get(position) == 1) {
            return LAYOUT_FIRST;
        } else if (typeList.get(position) == 2) {
            return LAYOUT_SECOND;
        } else if (typeList.get(position) == 3) {
            return LAYOUT_THIRD;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewOne;
        View viewTwo;
        View viewThree;
        //viewType为Item的类型
        if (viewType == LAYOUT_FIRST) {
            viewOne = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_pager1, viewGroup, false);//引入第一个布局

            return new FristViewHolder(viewOne);//返回Holder


        } else if (viewType == LAYOUT_SECOND) {
            viewTwo = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_pager2, viewGroup, false);//第二个

            return new SecondViewHolder(viewTwo);//返回第二个Holo


        } else if (viewType == LAYOUT_THIRD) {
            viewThree = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_pager3, viewGroup, false);//第三个

            return new ThirdViewHolder(viewThree);//返回第三个Holo

        }
        // View type 0, produced by an unknown code, matches no branch and reaches this null
        // return.
        return null;
    }

    //将数据与界面进行绑定
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        //判断Holder是哪一个holder
        if (viewHolder instanceof FristViewHolder) {
            //绑定数据
            final FristViewHolder holderFrist = (FristViewHolder) viewHolder;
            holderFrist.txtTitle1.setText("測試1");

        } else if (viewHolder instanceof SecondViewHolder) {
            //绑定数据
            final SecondViewHolder holderSecond = (SecondViewHolder) viewHolder;
            holderSecond.txtTitle1.setText("測試2");


        } else if (viewHolder instanceof ThirdViewHolder) {
            //绑定数据
            final ThirdViewHolder holderThird = (ThirdViewHolder) viewHolder;
            holderThird.txtTitle1.setText("測試3");


        }

    }


}
