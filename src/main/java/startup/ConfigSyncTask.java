/*
 * Startup task that fetches the server configuration and starts the chat client. On success the
 * new configuration is stored before start; on failure start is still called with whatever
 * configuration the client already holds. Nothing is shown.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import app.chat.ChatClient;
import app.event2.ServerInfo;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;

import api.chat.GetServerConfigRequest;

/**
 * 获取配置信息
 */
public class ConfigSyncTask implements LaunchTask {
    @Override
    public LaunchTask made(Context context) throws Exception {
        GetServerConfigRequest request = new GetServerConfigRequest();
        HttpTool.requestWithCallback(request, new ResponseCallback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                // setConfig has to come before start so that the client starts with the freshly
                // fetched server info.
                ChatClient.getInstance().setConfig(serverInfo);
                ChatClient.getInstance().start();
            }

            @Override
            public void onStart(int identifies) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int identifies, String message) {
                ChatClient.getInstance().start();
            }
        });
        return this;
    }

    @Override
    public LaunchTask show(Activity activity) throws Exception {
        return this;
    }

    @Override
    public boolean needShow() {
        return false;
    }
}
