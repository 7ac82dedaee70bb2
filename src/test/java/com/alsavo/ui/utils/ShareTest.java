/*
 * Opens the share grid of the album for content c1 before each test. Each test then picks a
 * platform cell by position and checks what that platform was asked to share and the alert
 * reporting the result. Cell 0 shares to Wechat at once, while cell 4 first shows an editor dialog
 * and then shares to SinaWeibo. ShareSDK.getPlatform returns the same Platform object for a name,
 * so a test can read that platform's last share.
 */
package com.alsavo.ui.utils;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.file.Files;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a content from the album's share menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();
    private FragmentActivity album;

    @Before
    public void openTheShareGrid() {
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://content/c1");
        album = TestSupport.startedWindow();
        DDActionBar bar = TestSupport.find(album.getWindow().getDecorView(), DDActionBar.class).get(0);
        // Icon 3 of the action bar is the share icon.
        TestSupport.find(bar, ImageView.class).get(3).performClick();
    }

    private void pick(int platform) {
        GridView grid = TestSupport.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class).get(0);
        // Position and id are both the cell index; the idle lets the result posted to the main
        // looper show its alert.
        grid.performItemClick(grid.getChildAt(platform), platform, platform);
        TestSupport.idle(300);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPlatformWithoutTheEditorSharesTextAndLinkAtOnce() {
        pick(0);
        Platform wechat = ShareSDK.getPlatform(album, "Wechat");
        // The default text is the description, a space and the share link from the server.
        assertEquals("四张照片 " + server.baseUrl() + "demo/share/c1", wechat.getShared().getText());
        assertEquals("分享成功", alert());

        // With only a title and text set, the shared text keeps the trailing space but carries no
        // link.
        DDShareUtils.setShareContent("图集", "四张照片");
        DDShareUtils.showShareDialog(album);
        pick(0);
        assertEquals("四张照片 ", wechat.getShared().getText());
    }

    @Test
    public void aPlatformWithTheEditorSendsTheEditedText() {
        pick(4);
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText input = (EditText) editor.findViewById(R.id.share_input_et);
        // The editor is filled with the description and shows the picture; on submit, the edited
        // text is sent with 下载: and the link appended.
        assertEquals("四张照片", input.getText().toString());
        assertNotNull(((ImageView) editor.findViewById(R.id.share_img)).getDrawable());
        input.setText("改过的话");
        editor.findViewById(R.id.share_submit_btn).performClick();
        TestSupport.idle(300);
        assertEquals("改过的话下载:" + server.baseUrl() + "demo/share/c1", ShareSDK.getPlatform(album, "SinaWeibo").getShared().getText());
        assertEquals("分享成功", alert());
    }

    @Test
    public void theEditorSharesALocalPictureWithoutAnImageUrl() throws Exception {
        File picture = new File(album.getCacheDir(), "red.png");
        Files.copy(new File(ContentServer.DATA, "red.png").toPath(), picture.toPath());
        // The last argument is a local file path, and the shared params carry that path as the
        // image.
        DDShareUtils.setShareContent("图集", "四张照片", null, null, picture.getPath());
        pick(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_submit_btn).performClick();
        TestSupport.idle(300);
        assertEquals(picture.getPath(), ShareSDK.getPlatform(album, "SinaWeibo").getShared().getImagePath());
    }

    @Test
    public void failedAndCancelledSharesAreReported() {
        pick(2);
        Platform qq = ShareSDK.getPlatform(album, "QQ");
        // Platform.share only ever reports completion, so failure and cancel are driven by calling
        // the listener directly.
        DDShareUtils.platformActionListener.onError(qq, Platform.ACTION_SHARE, new Exception("refused"));
        TestSupport.idle(100);
        assertEquals("分享失败", alert());
        DDShareUtils.platformActionListener.onCancel(qq, Platform.ACTION_SHARE);
        TestSupport.idle(100);
        assertEquals("取消分享", alert());
    }
}
