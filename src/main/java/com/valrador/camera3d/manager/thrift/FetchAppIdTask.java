/*
 * Fetches the app id by APP_NAME for the shared static user entity and stores it in the manager's
 * appId field. On failure it logs the error and leaves the field as it was, so getAppId may still
 * return -1.
 */
package com.valrador.camera3d.manager.thrift;

import com.gartalia.superdcloud.entity.thrift.CloudException;

import org.apache.thrift.TException;

class FetchAppIdTask implements Runnable {

    final CloudClientManager owner;

    FetchAppIdTask(CloudClientManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.appId = owner.fileService.getOrCreateApp(CloudClientManager.APP_NAME, CloudClientManager.userEntity)
                    .getObj();
        } catch (CloudException e1) {
            e1.printStackTrace();
        } catch (TException e) {
            e.printStackTrace();
        }
    }
}
