/*
 * Closes and clears CloudClientManager's shared static transport, but only when it exists and peek
 * reports it open.
 */
package com.valrador.camera3d.manager.thrift;

final class CloseTransportTask implements Runnable {

    @Override
    public void run() {
        if (CloudClientManager.transport != null && CloudClientManager.transport.peek()) {
            CloudClientManager.transport.close();
            CloudClientManager.transport = null;
        }
    }
}
