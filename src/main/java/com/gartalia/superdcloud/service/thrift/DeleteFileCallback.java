/*
 * Sends the result of an asynchronous deleteFile call back to the client through the nonblocking
 * server. Success and CloudException both become a deleteFile_result sent as a reply, and every
 * other exception becomes a TApplicationException. The constructor captures the frame buffer and
 * sequence id of the one request this callback answers.
 */
package com.gartalia.superdcloud.service.thrift;

import android.util.Log;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.ResMsg;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class DeleteFileCallback implements AsyncMethodCallback<ResMsg> {
    private final DirAPIService.AsyncProcessor.deleteFile outer;
    private final AsyncProcessFunction fcall;
    private final AbstractNonblockingServer.AsyncFrameBuffer fb;
    /**
     * Request sequence id, copied into the response so the client can match replies to calls.
     */
    private final int seqid;

    DeleteFileCallback(DirAPIService.AsyncProcessor.deleteFile processor, AsyncProcessFunction fcall, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.outer = processor;
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
    }

    public void onComplete(ResMsg o) {
        DirAPIService.deleteFile_result result = new DirAPIService.deleteFile_result();
        result.success = o;
        try {
            // The ResMsg is placed in the success slot of the result struct.
            this.fcall.sendResponse(this.fb, result, (byte) 2, this.seqid);
        } catch (Exception ex) {
            Log.e("DirAPIService", "Exception writing to internal frame buffer", ex);
            // If the response cannot be written, the error is logged and the connection is closed.
            this.fb.close();
        }

    }

    public void onError(Exception e) {
        // message type 2 is a reply, 3 an exception; 6 is an internal error
        byte msgType = 2;
        DirAPIService.deleteFile_result result = new DirAPIService.deleteFile_result();
        Object msg;
        if (e instanceof CloudException) {
            // A CloudException is part of the service contract, so it is set as the ex field and
            // still sent as a normal reply.
            result.ex = (CloudException)e;
            result.setExIsSet(true);
            msg = result;
        } else {
            msgType = 3;
            // Unexpected exceptions lose their type and are reported only through their message.
            msg = new TApplicationException(6, e.getMessage());
        }

        try {
            this.fcall.sendResponse(this.fb, (TBase) msg, msgType, this.seqid);
        } catch (Exception ex) {
            Log.e("DirAPIService", "Exception writing to internal frame buffer", ex);
            this.fb.close();
        }

    }
}
