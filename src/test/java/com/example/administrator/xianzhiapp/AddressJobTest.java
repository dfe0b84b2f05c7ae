/*
 * Robolectric tests that drive the address list, the address form and the order confirmation
 * screen against the in-process Backend, then check both the views and Backend.state. Each test
 * logs in, builds or starts activities, clicks views and waits for the asynchronous replies, read
 * from list rows, toasts and dialogs. The helpers filter Backend.state.addresses by user under the
 * Backend.class lock and report which ids are marked default as a list string, so the one-default
 * rule can be compared directly. The no-network test stops the Backend after the screens have
 * loaded and expects every step to end in the timeout toast.
 */
package com.example.administrator.xianzhiapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.administrator.xianzhiapp.ui.activity.AddNewAddressActivity;
import com.example.administrator.xianzhiapp.ui.activity.QueRenDingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.ShouHuoDiZhiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AddressJobTest extends JobTestBase {

    /** List the addresses, set another default, edit one, add one, delete the default one. */
    @Test
    public void addressesListSetDefaultEditAddDelete() throws Exception {
        // The logged-in user, whose addresses defaults(1) reads, starts with two addresses; the
        // list shows them newest first, so row 0 is address 2 and row 1 is address 1, the default.
        logIn(USER);
        ActivityController<ShouHuoDiZhiActivity> controller = build(ShouHuoDiZhiActivity.class, new Intent());
        ShouHuoDiZhiActivity page = controller.get();
        ListView lv = (ListView) page.findViewById(R.id.shouhuo_lv);
        // The list fills asynchronously, so the wait checks that the adapter exists before reading
        // its count; reading rows any earlier would find none.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("上海市 浦东新区世纪大道100号", text(row(lv, 0), R.id.adress_tv)); // newest first: 2, 1
        // mark returns the drawable resource of the row's default icon: tongyi_ok on the default
        // row, tongyi on the others.
        assertEquals(R.mipmap.tongyi_ok, mark(row(lv, 1)));

        // Clicking row 0's default control moves the default to address 2: the two marks swap, and
        // the server then holds a single default id, [2].
        row(lv, 0).findViewById(R.id.moren_linear).performClick();
        waitFor(() -> mark(row(lv, 0)) == R.mipmap.tongyi_ok);
        assertEquals(R.mipmap.tongyi, mark(row(lv, 1)));
        assertEquals("[2]", defaults(1));

        // Row 1 is address 1; its edit control opens the form with the edit title and the stored
        // street already filled in.
        row(lv, 1).findViewById(R.id.bianji_linear).performClick();
        AddNewAddressActivity edit = startNext(page, AddNewAddressActivity.class);
        assertEquals("修改收货地址", text(edit, R.id.add_address_title_tv));
        assertEquals("建国路88号", text(edit, R.id.add_jiedao_et));
        type(edit, R.id.add_jiedao_et, "建国路99号");
        click(edit, R.id.baocun_tv);
        // The form finishes itself only after the server confirms the save, so waiting on
        // isFinishing places the toast check after the reply.
        waitFor(edit::isFinishing);
        assertEquals("收货地址修改成功", lastToast());

        click(page, R.id.add_address_tv);
        AddNewAddressActivity add = startNext(page, AddNewAddressActivity.class);
        assertEquals("添加收货地址", text(add, R.id.add_address_title_tv));
        fill(add, "李四", "13900000009", "广东省 深圳市", "深南大道1号", "A座801");
        click(add, R.id.baocun_tv);
        waitFor(add::isFinishing);
        assertEquals("收货地址添加成功", lastToast());

        // Pausing and resuming makes the list load again; a count of 3 shows the reload, with the
        // new address on top and the edited address 1, now with its new street, at the bottom.
        controller.pause().resume();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("李四", text(row(lv, 0), R.id.name_tv));
        assertEquals("北京市 朝阳区建国路99号", text(row(lv, 2), R.id.adress_tv));

        row(lv, 1).findViewById(R.id.del_linear).performClick(); // address 2, the default
        // The delete runs only after the confirm dialog's positive button is pressed; the toast
        // wait then marks the server reply.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "收货地址删除成功".equals(lastToast()));
        assertEquals(2, lv.getAdapter().getCount());
        // Backend.state is read under the Backend.class lock, as addressesOf does, because
        // findAddress takes no lock of its own.
        synchronized (Backend.class) {
            assertNull(findAddress(2));
            assertEquals("建国路99号", findAddress(1).street);
        }
        assertEquals("[3]", defaults(1)); // the newest left takes over
    }

    /** With no address the order screen asks for one; all five fields are required and the phone
     * checked; the first address becomes the default, one added as default takes over, deleting it hands it back. */
    @Test
    public void requiredFieldsAndExactlyOneDefault() throws Exception {
        logIn("13800000003"); // 王五, no addresses
        // The extras describe one item of goods with quantity 1; the confirm screen starts with
        // them and, finding no address, shows the add area and hides the select area.
        Intent goods = new Intent().putExtra("num", 1).putExtra("imageurl", "").putExtra("name", "保温杯")
                .putExtra("price", 300).putExtra("good_id", 9).putExtra("type", "").putExtra("typename", "");
        ActivityController<QueRenDingDanActivity> controller = build(QueRenDingDanActivity.class, goods);
        QueRenDingDanActivity confirm = controller.get();
        waitFor(() -> "请先添加收货地址".equals(lastToast()));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.add_adress_rl).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.select_adress_rl).getVisibility());

        click(confirm, R.id.add_adress_rl);
        AddNewAddressActivity add = startNext(confirm, AddNewAddressActivity.class);
        // The extra field is left empty, so the save stops at the dialog before any phone check is
        // made.
        fill(add, "王五", "13800000003", "浙江省 杭州市", "文三路5号", "");
        click(add, R.id.baocun_tv);
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请完善信息", shadowOf(missing).getMessage().toString());
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With all five fields filled but a five-digit phone, the save is refused by toast, and
        // the empty defaults list shows that the server stored nothing for user 3.
        type(add, R.id.add_phone_et, "12345");
        type(add, R.id.xiangxi_et, "2单元302");
        click(add, R.id.baocun_tv);
        waitFor(() -> "手机号格式不正确".equals(lastToast()));
        assertEquals("[]", defaults(3));
        type(add, R.id.add_phone_et, "13800000003");
        click(add, R.id.baocun_tv);
        waitFor(add::isFinishing);
        // With a valid phone the save goes through, and as user 3's only address it becomes the
        // default by itself.
        assertEquals(1, addressesOf(3).size());
        int first = addressesOf(3).get(0).id;
        assertEquals("[" + first + "]", defaults(3));

        // Resuming the confirm screen reloads it, and its address line now shows the new address.
        controller.pause().resume();
        waitFor(() -> "浙江省 杭州市文三路5号".equals(text(confirm, R.id.querendingdan_address_tv)));

        // A second form is started on its own; clicking moren_select_iv before saving asks for the
        // new address to be made default.
        AddNewAddressActivity second = start(AddNewAddressActivity.class, new Intent().putExtra("type", 0));
        fill(second, "王五", "13800000003", "浙江省 宁波市", "中山路1号", "1楼");
        click(second, R.id.moren_select_iv);
        click(second, R.id.baocun_tv);
        waitFor(second::isFinishing);
        // addressesOf keeps the order of Backend.state, where the newer address comes second, so
        // index 1 is the one just added, and it alone is default now.
        int newer = addressesOf(3).get(1).id;
        assertEquals("[" + newer + "]", defaults(3));

        ShouHuoDiZhiActivity list = start(ShouHuoDiZhiActivity.class, new Intent());
        ListView lv = (ListView) list.findViewById(R.id.shouhuo_lv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Newest first, row 0 is that default address; deleting it from its edit form hands the
        // default back to the first address.
        row(lv, 0).findViewById(R.id.bianji_linear).performClick();
        AddNewAddressActivity edit = startNext(list, AddNewAddressActivity.class);
        click(edit, R.id.add_del_address_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals("收货地址删除成功", lastToast());
        assertEquals("[" + first + "]", defaults(3));
    }

    /** With no network, setting the default, deleting, saving an edit and adding say so and stay. */
    @Test
    public void addressStepsWithNoNetwork() throws Exception {
        logIn(USER);
        ShouHuoDiZhiActivity page = start(ShouHuoDiZhiActivity.class, new Intent());
        ListView lv = (ListView) page.findViewById(R.id.shouhuo_lv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // The edit and add forms are opened and filled while the server still runs, so only their
        // save and delete steps meet the stopped server.
        row(lv, 1).findViewById(R.id.bianji_linear).performClick();
        AddNewAddressActivity edit = startNext(page, AddNewAddressActivity.class);
        AddNewAddressActivity add = start(AddNewAddressActivity.class, new Intent().putExtra("type", 0));
        fill(add, "李四", "13900000009", "广东省 深圳市", "深南大道1号", "A座801");
        Backend.stop();

        // Each step must end in the timeout toast; timesOut clears earlier toasts first, so one
        // toast cannot satisfy two waits.
        timesOut(() -> row(lv, 0).findViewById(R.id.moren_linear).performClick());
        timesOut(() -> {
            row(lv, 0).findViewById(R.id.del_linear).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // The failed delete leaves both rows in place.
        assertEquals(2, lv.getAdapter().getCount());
        timesOut(() -> edit.findViewById(R.id.baocun_tv).performClick());
        timesOut(() -> {
            edit.findViewById(R.id.add_del_address_tv).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // Neither form closes after a failed request, so the input stays for another try.
        assertFalse(edit.isFinishing());
        timesOut(() -> add.findViewById(R.id.baocun_tv).performClick());
        assertFalse(add.isFinishing());
    }

    /**
     * Resets the shadow toasts, runs the step, then waits for the timeout toast; without the
     * reset, a timeout toast left from an earlier step would end the wait at once.
     */
    private static void timesOut(Runnable step) throws Exception {
        ShadowToast.reset();
        step.run();
        waitFor(() -> "网络请求超时".equals(lastToast()));
    }

    /**
     * Sets the application context and target class on the intent, runs the activity through
     * Robolectric's setup (create, start, resume, visible) and returns the controller, so a test
     * can later pause and resume it.
     */
    private static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
    }

    /**
     * Types the five form fields in a fixed order: name, phone, location, street and the extra
     * detail; an empty string leaves that field blank.
     */
    private static void fill(Activity a, String name, String phone, String location, String street, String extra) {
        type(a, R.id.add_people_name_et, name);
        type(a, R.id.add_phone_et, phone);
        type(a, R.id.add_address_et, location);
        type(a, R.id.add_jiedao_et, street);
        type(a, R.id.xiangxi_et, extra);
    }


    /**
     * Reads, through the Robolectric shadow, the resource id that the default icon's drawable was
     * created from, so a test can tell tongyi_ok from tongyi.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.moren_address_iv)).getDrawable()).getCreatedFromResId();
    }



    /**
     * Copies the user's addresses out of Backend.state under the Backend.class lock, keeping the
     * state's own order; an unknown user gives an empty list.
     */
    private static List<State.Address> addressesOf(int userId) {
        synchronized (Backend.class) {
            List<State.Address> out = new ArrayList<>();
            for (State.Address a : Backend.state.addresses) {
                if (a.user_id == userId) {
                    out.add(a);
                }
            }
            return out;
        }
    }

    /**
     * Returns the first address with this id in any user's list, or null; it takes no lock, so
     * callers hold Backend.class.
     */
    private static State.Address findAddress(int id) {
        for (State.Address a : Backend.state.addresses) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** The ids of the user's default addresses on the server, e.g. "[2]". */
    private static String defaults(int userId) {
        // Ids are gathered in the order addressesOf returns them: no default gives "[]" and two
        // defaults would give two ids, so a test can check that exactly one exists.
        List<Integer> ids = new ArrayList<>();
        for (State.Address a : addressesOf(userId)) {
            if (a.is_default) {
                ids.add(a.id);
            }
        }
        return ids.toString();
    }
}
