/*
 * Keeps one lazily created instance that holds Thrift clients for four multiplexed services, all
 * over one shared framed socket transport. getInstance creates the instance and builds the clients
 * once, or updates the user entity on an existing instance. It then may start a ConnectTask, which
 * opens the transport and, unless the user already carries a cloud token, logs in: it fetches user
 * data, stores the cloud token and gets or creates the app id. The task reports start, success and
 * failure to the caller's Handler as messages 102, 101 and 200. The transport and user entity are
 * static, so CloseTransportTask and FetchAppIdTask reach them without an instance.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.BasicAPIService;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.gartalia.superdcloud.service.thrift.UserAPIService;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class CloudClientManager {
    protected static final String TAG = "ThriftClient";

    private BasicAPIService.Client basicService;
    private UserAPIService.Client userService;
    private DirAPIService.Client dirService;
    FileAPIService.Client fileService;
    private UserDataEntity userData;
    /**
     * -1 means no app id has been stored yet; getAppId tries a fetch each time it still finds -1.
     */
    int appId = -1;

    /**
     * Static, so the constructor and setUserEntity overwrite one shared value that FetchAppIdTask
     * reads directly; login then changes it in place by adding the client id, the project id and
     * the cloud token.
     */
    static UserEntity userEntity = null;
    private final String host = "cloud.example";
    private final String ip = "203.0.113.10";
    private final int port = 9100;

    private static CloudClientManager instance = null;

    /**
     * Shared by every client that initClients builds, each wrapping it in its own protocol;
     * CloseTransportTask sets it back to null after closing it.
     */
    static TTransport transport = null;

    /**
     * Closes the transport through closeTransportSync, which waits at most one second. It then
     * drops the singleton, so the next getInstance builds a new instance, a new transport and new
     * clients.
     */
    public static void release() {
        closeTransportSync();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Closes on the calling thread without the peek check and without clearing the field, unlike
     * CloseTransportTask.
     */
    public static void closeTransport() {
        if (transport != null) {
            transport.close();
        }
    }

    /**
     * Closes on a new thread and waits up to 1000 ms for it. If closing takes longer, the method
     * returns while the close goes on in the background.
     */
    public static void closeTransportSync() {
        Thread t = new Thread(new CloseTransportTask());
        t.start();

        try {
            t.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null transport counts as disconnected; otherwise the answer is whatever peek reports.
     */
    public boolean isConnected() {
        if (transport != null && transport.peek()) {
            return true;
        }
        return false;
    }

    /**
     * relogin forces a new ConnectTask even when the transport is open; without it, an open
     * transport is reused as it is. A null userEntity keeps the current user of an existing
     * instance, but a new instance takes whatever is passed. The connection result comes back only
     * through the handler, not through the returned instance.
     */
    public static CloudClientManager getInstance(Context context, UserEntity userEntity, Handler handler, boolean relogin) {
        if (instance == null) {
            instance = new CloudClientManager(context, userEntity, handler);
            instance.initClients();
        } else if (userEntity != null) {
            instance.setUserEntity(userEntity);
        }

        // Example: transport open and relogin false skips connecting. Transport open and relogin
        // true, or transport null or closed, starts a ConnectTask.
        if ((transport != null && transport.peek()) && !relogin) {
            // do nothing
        } else {
            instance.connectInBackground();
        }

        return instance;
    }

    /**
     * Each call starts a separate ConnectTask; its result arrives as handler messages, not as a
     * return value.
     */
    public void connectInBackground() {
        new ConnectTask().execute();
    }

    /**
     * Unlike the overload with relogin, this one always replaces the user entity, even with null,
     * and always starts a connect.
     */
    public static CloudClientManager getInstance(Context context, UserEntity userEntity, Handler handler) {
        if (instance == null) {
            instance = new CloudClientManager(context, userEntity, handler);
            instance.initClients();
        } else {
            instance.setUserEntity(userEntity);
        }

        instance.connectAsync();

        return instance;
    }

    public void connectAsync() {
        new ConnectTask().execute();
    }

    /**
     * ALREADY_OPEN counts as success, so repeated connects on the shared transport still succeed;
     * any other transport error yields false.
     */
    public boolean openTransport() {
        boolean isOK = true;
        try {
            transport.open();
        } catch (TTransportException e) {
            e.printStackTrace();
            if (e.getType() != TTransportException.ALREADY_OPEN) {
                isOK = false;
            }
        }
        return isOK;
    }

    /**
     * Stamps the client and project ids onto the user, fetches user data and copies its cloud
     * token onto the user, then gets the app id by APP_NAME. A CloudException closes the
     * transport, while other TException failures leave it open; either way the result is false.
     */
    private boolean login() {
        boolean isOK = true;
        try {
            userEntity.setClientId(CLIENT_ID);
            userEntity.setSuperProjectId(PROJECT_ID);
            userData = userService.getUser(userEntity);
            userEntity.setCloudToken(userData.getCloudToken());
            appId = fileService.getOrCreateApp(APP_NAME, userEntity).getObj();
        } catch (CloudException e1) {
            transport.close();
            e1.printStackTrace();
            isOK = false;
        } catch (TException e) {
            isOK = false;
        }

        // The ping runs even after a failed login. Its failure closes the transport, and it cannot
        // turn a failed login into success, because isOK is only ever set to false.
        try {
            String job = basicService.ping();
            Log.d(TAG, job);
        } catch (TException e) {
            e.printStackTrace();
            transport.close();
            isOK = false;
        }

        return isOK;
    }

    /**
     * Login is skipped only when the transport opens and a cloud token is already stored. If
     * opening fails, login is still attempted and its result decides.
     */
    private boolean connect() {
        // already got cloudToken
        if (openTransport() && userEntity.getCloudToken() != null) {
            return true;
        }

        return login();
    }

    /**
     * Builds the framed socket transport to the host and one client per service over it; each
     * TMultiplexedProtocol tags calls with a service name, so one connection can serve all four.
     * The transport is not opened here; openTransport does that during connect.
     */
    private void initClients() {
        transport = new TFramedTransport.Factory().getTransport(new TSocket(host, port));

        TMultiplexedProtocol basicProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "basicApiServiceHandler");
        basicService = new BasicAPIService.Client(basicProtocol);

        TMultiplexedProtocol userProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "userApiServiceHandler");
        userService = new UserAPIService.Client(userProtocol);

        TMultiplexedProtocol dirProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "dirApiServiceHandler");
        dirService = new DirAPIService.Client(dirProtocol);

        TMultiplexedProtocol fileProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "fileApiServiceHandler");
        fileService = new FileAPIService.Client(fileProtocol);
    }

    private boolean connectFallback() {
        boolean isOK = false;
        transport = new TFramedTransport.Factory().getTransport(new TSocket(ip, port));

        try {
            transport.open();
        } catch (TTransportException e1) {
            e1.printStackTrace();
            return isOK;
        }

        TMultiplexedProtocol basicProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "basicApiServiceHandler");
        basicService = new BasicAPIService.Client(basicProtocol);
        try {
            String job = basicService.ping();
            Log.d(TAG, job);
        } catch (TException e) {
            e.printStackTrace();
            transport.close();
            return isOK;
        }

        TMultiplexedProtocol userProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "userApiServiceHandler");
        userService = new UserAPIService.Client(userProtocol);

        TMultiplexedProtocol dirProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "dirApiServiceHandler");
        dirService = new DirAPIService.Client(dirProtocol);

        TMultiplexedProtocol fileProtocol = new TMultiplexedProtocol(new TCompactProtocol(transport), "fileApiServiceHandler");
        fileService = new FileAPIService.Client(fileProtocol);

        if (userEntity == null) {
            Log.d(TAG, "mUserEntity is null");
            transport.close();
        } else {
            String oauthToken = userEntity.getToken();
            try {
                userEntity.setClientId(CLIENT_ID);
                userEntity.setSuperProjectId(PROJECT_ID);
                userData = userService.getUser(userEntity);
                userEntity.setCloudToken(userData.getCloudToken());
                appId = fileService.getOrCreateApp(APP_NAME, userEntity).getObj();

                isOK = true;
            } catch (CloudException e1) {
                e1.printStackTrace();
                transport.close();
            } catch (TException e) {
                e.printStackTrace();
                transport.close();
            }
        }

        return isOK;
    }

    /**
     * Set to true in ConnectTask.onPreExecute.
     */
    private boolean loading;
    private Handler handler;
    private Context context;

    /**
     * Private, so instances come only from getInstance; the userEntity assignment writes the
     * static field.
     */
    private CloudClientManager(Context context, UserEntity userEntity, Handler handler) {
        this.handler = handler;
        this.userEntity = userEntity;
        this.context = context;
    }

    private void notifyLoadingDone() {
        if (loading) {
            if (handler != null) {
                handler.sendEmptyMessage(103);
            }
            loading = false;
        }
    }

    private CloudClientManager lastClient;

    public BasicAPIService.Client getBasicService() {
        return basicService;
    }

    public void setBasicService(BasicAPIService.Client basicService) {
        this.basicService = basicService;
    }

    public UserAPIService.Client getUserService() {
        return userService;
    }

    public void setUserService(UserAPIService.Client userService) {
        this.userService = userService;
    }

    public DirAPIService.Client getDirService() {
        return dirService;
    }

    public void setDirService(DirAPIService.Client dirService) {
        this.dirService = dirService;
    }

    public FileAPIService.Client getFileService() {
        return fileService;
    }

    public void setFileService(FileAPIService.Client fileService) {
        this.fileService = fileService;
    }

    public UserDataEntity getUserData() {
        return userData;
    }

    public void setUserData(UserDataEntity userData) {
        this.userData = userData;
    }

    /**
     * When no id is stored, fetches it with FetchAppIdTask on a worker thread and waits at most
     * 1000 ms. If the fetch fails or takes longer, -1 is returned, and the caller may block for up
     * to a second.
     */
    public int getAppId() {
        if (appId == -1) {
            Thread t = new Thread(new FetchAppIdTask(this));
            t.start();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return appId;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    /**
     * Written onto the user entity before each user lookup in login, and by UploadManager when it
     * builds a user.
     */
    public static final String CLIENT_ID = "8";
    public static final String PROJECT_ID = "8";
    public static final String APP_NAME = "3dBox";

    /**
     * Runs connect off the main thread and turns its boolean into 0 or 1; onResult maps these to
     * handler messages 101 and 200, after onPreExecute has already sent 102.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return doConnect(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        // 0 on success, 1 on failure
        protected Integer doConnect(Void... canUpload) {
            if (connect()) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Runs on the main thread after the background work. Any result other than 1 is reported
         * as success with message 101.
         */
        protected void onResult(Integer result) {
            Log.d(TAG, "result: " + result);
            if (result == 1) {
                if (handler != null) {
                    handler.sendEmptyMessage(200);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                }
            }
        }

        /**
         * Runs on the main thread before the background work, so message 102 always reaches the
         * handler before the result message.
         */
        @Override
        protected void onPreExecute() {
            if (handler != null) {
                handler.sendEmptyMessage(102);
            }
            loading = true;
        }
    }
}
