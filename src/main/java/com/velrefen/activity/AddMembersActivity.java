/*
 * Shows a member-adding screen with a confirmation dialog. Confirming shows a success toast and
 * closes the screen, and cancelling only dismisses the dialog. It extends AppCompatActivity
 * directly, so the layout is set here in onCreate, and BaseAppCompatActivity's status bar and
 * injection steps do not run for it.
 */
package com.velrefen.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 添加群成员
 */

public class AddMembersActivity extends AppCompatActivity {

    @ViewInject(R.id.add_list)
    private ListView listView;
    @ViewInject(R.id.add_sures)
    private TextView sures;
    @ViewInject(R.id.add_sure)
    private TextView sure;
    @ViewInject(R.id.back_icon_box)
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_members);
    }

    /**
     * Every click is first passed to VdsAgent, then dispatched on the view id.
     */
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int res = view.getId();
        switch (res) {
            case R.id.add_sures:
                // The dialog warns that added people gain speaking and vessel-management rights in
                // the group, and it is built fresh on each click of the confirm text.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("" + "添加人员将获得群内发言、管理船舶次的权限")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The cancel button does nothing beyond the VdsAgent call, so the
                                // dialog simply closes and the screen stays open.
                                VdsAgent.onClick(this, dialogInterface, i);
                            }
                        })
                        .setPositiveButton("确认添加", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VdsAgent.onClick(this, dialogInterface, i);
                                // The success toast is shown and the activity finished without any
                                // request or data change in this code.
                                Toast.makeText(AddMembersActivity.this, "添加人员成功,并跳转到群成员页面", Toast.LENGTH_LONG).show();
                                AddMembersActivity.this.finish();
                            }
                        }).create();
                // The dialog is shown through VdsAgent.showDialog instead of a direct show() call.
                VdsAgent.showDialog(dialog);
                break;
            case R.id.back_icon_box:
                finish();
                break;
            default:
                break;
        }
    }
}
