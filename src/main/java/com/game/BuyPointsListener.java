/*
 * Handles the buy button of the points dialog. It keeps the dialog open through reflection and
 * refreshes the balance. Then it either unlocks the app, when it is already purchased or has at
 * least 100 points, or tells the user to earn more points. Unlocking writes the Adkey2 and Adkey1
 * preferences that MainActivity.onCreate reads on the next launch, and it sets adStage to 100 so
 * this session stops prompting.
 */
package com.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.waps.AppConnect;

import java.lang.reflect.Field;

final class BuyPointsListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    BuyPointsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        // 通过反射阻止对话框在点击按钮后自动关闭
        Field field = null;
        try {
            // Dialog.dismiss returns early while mShowing is false, so clearing the field declared
            // on the dialog's superclass stops the button click from closing the window. If the
            // lookup throws, field stays null and the later set calls fail into their generic
            // catch blocks.
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Requests a new balance with the activity as callback; the checks below read points as it
        // was last stored by getUpdatePoints.
        AppConnect.getInstance(activity).getPoints(activity);
        // An earlier purchase only re-marks itself: Adkey2 becomes 1, which onCreate treats as a
        // paid launch, and adStage 100 ends the prompts for this session.
        if(activity.purchased){
            activity.adFree=true;
            Toast.makeText(activity, "感谢使用本软件", Toast.LENGTH_SHORT).show();
            SharedPreferences setting2 = activity.getSharedPreferences("Adkey2",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = setting2.edit();
            edit.putInt("Adkey2", 1);
            edit.commit();
            activity.adStage=100;
        }else
        if(activity.points>=100) {
            // Example: with 130 points, 100 are spent, Adkey2 goes from 0 to 1 and Adkey1 is set
            // to 100, so the next launch runs the paid branch of onCreate and saves 99.
            AppConnect.getInstance(activity).spendPoints(100, activity);
            activity.purchased=true;
            activity.adFree=true;
            SharedPreferences setting2 = activity.getSharedPreferences("Adkey2",Context.MODE_PRIVATE);
            activity.adStage=setting2.getInt("Adkey2", 0);
            activity.adStage=activity.adStage+1;
            SharedPreferences.Editor edit = setting2.edit();
            edit.putInt("Adkey2", activity.adStage);
            edit.commit();
            // 100 is nonzero, so PointsHandler, onResume and CancelQuitListener stop prompting;
            // the same 100 is then saved to Adkey1 as the paid launch count.
            activity.adStage=100;
            SharedPreferences setting1 = activity.getSharedPreferences("Adkey1",Context.MODE_PRIVATE);
            edit = setting1.edit();
            edit.putInt("Adkey1", activity.adStage);
            edit.commit();

        }else{
            Toast.makeText(activity, "积分不够，请下载推荐应用免费获取积分！", Toast.LENGTH_LONG).show();
            // mShowing is restored once the automatic dismiss has passed. Left false, the down
            // and quit buttons could not close the dialog, and showing it again would throw.
            final Field shown = field;
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        shown.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Only a purchase closes the dialog, and mShowing is restored first so that dismiss really
        // runs.
        if(activity.purchased){
            try {
                field.set(dialog, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }
}
