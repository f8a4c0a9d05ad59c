/*
 * Lists the account's contacts and lets the user add or delete them. onStart posts command 0x0011
 * with the account each time the screen starts, so the list reloads on return from AddContact_v3.
 * A right swipe or a tap asks for confirmation, then posts 0x0030 with the account and the
 * contact's id. Both replies reach httpStatusSuccess; on status 0xFFF4 or 0xFFF6 it rebuilds
 * userItems from Parameter, writes names and ids into the shared ComVar, and refreshes the adapter
 * that was given userItems.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.ContactAdapter;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.SwipeController;
import com.QuavaNo.spcardiac.SwipeControllerActions;
import com.QuavaNo.spcardiac.Tools.MyDividerItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_v3 extends BaseActivity implements ContactAdapter.OnContactListener{

    private ContactAdapter mAdapter;
    private SwipeController swipeController = null;
    /**
     * Handed to mAdapter; only httpStatusSuccess clears and refills it, and each refill is
     * followed by notifyDataSetChanged.
     */
    private final List<ContactItems> userItems = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_v3);

        setToolBar_back(getLan("Contact"),1);

        FloatingActionButton contact = (FloatingActionButton) findViewById(R.id.addUser_Contact);
        contact.bringToFront();

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactPage();
            }
        });
        // Created before setupRecyclerView, which attaches it; the activity itself receives taps
        // through onContactClick.
        mAdapter = new ContactAdapter(userItems,Contact_v3.this);
        setupRecyclerView();
    }

    private void setupRecyclerView(){
        //Recyclerview
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyler2_Contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        MyDividerItemDecoration divi = new MyDividerItemDecoration(this, RecyclerView.VERTICAL, 16,R.color.textColorGray);
        recyclerView.addItemDecoration(divi);
        recyclerView.setAdapter(mAdapter);
        // The position is captured when the swipe button is pressed, but the contact id is read
        // from userItems only when OK is pressed in the dialog.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(final int position) {
                System.out.println("滑動回條"+position);
                final String name = userItems.get(position).getName();
                showAlert_2btn(getLan("Delete_contacts")+"\n"+ "『"+name+"』", new alertOkClick() {
                    @Override
                    public void okClick() {
                        deleteUser(position);
                    }
                }, null);
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // Lets swipeController draw on the list canvas whenever the list draws its decorations;
        // added after swipeController is assigned, which the callback relies on.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        contactJSON();
    }

    private void addContactPage(){
        Intent i = new Intent();
        i.setClass(Contact_v3.this, AddContact_v3.class);
        startActivity(i);
    }
    //刪除使用者
    private void deleteUser(int i){
        // Sends the contact's server id, not its list position; i must still be a valid index in
        // userItems when OK is pressed.
        String index = userItems.get(i).getId();

        JSONObject CommandObj = new JSONObject(); //all data
        JSONObject ParameterObj = new JSONObject();
        try {
            ParameterObj.put("Condition1", AppController.getInstance().getComVar().Get_Account());
            ParameterObj.put("Condition2", index );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            CommandObj.put("Command", "0x0030");
            CommandObj.put("Parameter", ParameterObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("刪除聯絡人==");
        System.out.println(CommandObj);
        volleyPost_v2("android_user_authorize.php", CommandObj,true);
    }

    //Contactjson
    private void contactJSON(){

        JSONObject CommandObj = new JSONObject(); //all data
        try {
            JSONArray WhereArray = new JSONArray();
            // Condition is an array holding only the logged-in account.
            WhereArray.put(AppController.getInstance().getComVar().Get_Account());
            CommandObj.put("Command", "0x0011");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_user_authorize.php", CommandObj,true);
    }


    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            String result = jsonParser.getString("Status") ;
            // Either status rebuilds the list; any other status, or a missing Parameter, leaves
            // the list as it is.
            if (result.equals("0xFFF4")|(result.equals("0xFFF6"))) {
                userItems.clear();
                String StrResponse2 = jsonParser.getString("Parameter");
                JSONArray jsonParameter = new JSONArray(StrResponse2);

                // For an empty list the alert offers to open AddContact_v3, and ComVar's mail
                // array is set to a single placeholder entry while the delete ids are not updated.
                if(jsonParameter.length() == 0){
                    showAlert_2btn(getLan("alert_msg100"), new alertOkClick() {
                        @Override
                        public void okClick() {
                            addContactPage();
                        }
                    }, null);
                    String[]    stringArray = new String[1];
                    String[]    delArray = new String[1];
                    stringArray[0] = "目前没有联络人" ;
                    delArray[0] = "0" ;
                    AppController.getInstance().getComVar().Set_mail(stringArray);
                }else {

                    String[] stringArray = new String[jsonParameter.length()];
                    final String[] delArray = new String[jsonParameter.length()];
                    String[] mailAry = new String[jsonParameter.length()];
                    JSONObject mail;
                    int count = jsonParameter.length();
                    // An entry that fails to parse is skipped in userItems but leaves null in its
                    // slot of the arrays sent to ComVar, so those arrays stay aligned with the
                    // server list rather than with userItems.
                    for (int i = 0; i < count; i++) {
                        try {
                            mail = new JSONObject(jsonParameter.getString(i));
                            stringArray[i] = mail.getString("username");
                            delArray[i] = mail.getString("id");
                            mailAry[i] = mail.getString("user_email");
                             userItems.add(new ContactItems(delArray[i],stringArray[i],mailAry[i]));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    AppController.getInstance().getComVar().Set_mail(stringArray);
                    AppController.getInstance().getComVar().Set_delmail(delArray);
                }

                mAdapter.notifyDataSetChanged();

            }

        } catch (JSONException e) {

        }

    }

    @Override
    public void onContactClick(final int position) {
        final String name = userItems.get(position).getName();
        showAlert_2btn(getLan("Delete_contacts")+"\n"+ "『"+name+"』", new alertOkClick() {
            @Override
            public void okClick() {
                deleteUser(position);
            }
        }, null);
    }
}
