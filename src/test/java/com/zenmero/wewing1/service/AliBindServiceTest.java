/*
 * Runs MainActivity's page handlers for binding and unbinding the push account under Robolectric,
 * then checks which outcomes MainActivity logged. Each push step calls a handler, takes the
 * service start that call caused, and runs that intent on the test thread, so each step finishes
 * before the next begins.
 */
package com.zenmero.wewing1.service;

import static com.zenmero.wewing1.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenmero.wewing1.TestSupport;
import com.zenmero.wewing1.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AliBindServiceTest {

    /** The page calls the handler; the service MainActivity started handles its intent. */
    private void push(MainActivity main, String handler, String uuid) {
        call(main, handler, uuid);
        // The call should have started exactly this service, so the next started service intent
        // must name AliBindService.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AliBindService.class.getName(), intent.getComponent().getClassName());
        // Calling onHandleIntent directly runs the work now, on the test thread.
        Robolectric.buildService(AliBindService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<String> outcomes() {
        // Only messages ending in the success or failure word count, so other MainActivity logs
        // are left out of the comparison.
        return ShadowLog.getLogsForTag("MainActivity").stream().map(log -> log.msg)
                .filter(msg -> msg.endsWith("成功") || msg.endsWith("失败")).collect(Collectors.toList());
    }

    @Test
    public void bindThenUnbindAccount() throws Exception {
        MainActivity main = TestSupport.startMain();
        push(main, "bindAliPush", "uuid-0001");
        push(main, "unBindAliPush", "");
        assertEquals(Arrays.asList("绑定成功", "解绑成功"), outcomes());
    }

    @Test
    public void emptyUuidBindsNothingSoUnbindFails() throws Exception {
        MainActivity main = TestSupport.startMain();
        // An empty uuid adds no outcome to the log, and leaves no account bound for the unbind to
        // drop.
        push(main, "bindAliPush", "");
        push(main, "unBindAliPush", "");
        assertEquals(Arrays.asList("解绑失败"), outcomes());
    }
}
