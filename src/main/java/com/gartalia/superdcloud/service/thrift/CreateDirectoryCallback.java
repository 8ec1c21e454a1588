/*
 * Turns the outcome of an asynchronous createDirectory call into a Thrift response on the
 * nonblocking server's frame buffer. A ResMsg or a CloudException is wrapped in a
 * createDirectory_result and sent as a reply. Any other exception is sent as a
 * TApplicationException.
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

class CreateDirectoryCallback implements AsyncMethodCallback<ResMsg> {
    private final DirAPIService.AsyncProcessor.createDirectory outer;
    private final AsyncProcessFunction fcall;
    private final AbstractNonblockingServer.AsyncFrameBuffer fb;
    /**
     * Echoed in the response header so the client can pair this answer with its request.
     */
    private final int seqid;

    CreateDirectoryCallback(DirAPIService.AsyncProcessor.createDirectory processor, AsyncProcessFunction fcall, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.outer = processor;
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
    }

    public void onComplete(ResMsg o) {
        DirAPIService.createDirectory_result result = new DirAPIService.createDirectory_result();
        result.success = o;
        try {
            // The ResMsg fills the success field and goes out as a normal reply.
            this.fcall.sendResponse(this.fb, result, (byte) 2, this.seqid);
        } catch (Exception ex) {
            Log.e("DirAPIService", "Exception writing to internal frame buffer", ex);
            // A failed write is only logged, and closing the frame buffer drops the connection
            // instead of rethrowing into the server.
            this.fb.close();
        }

    }

    public void onError(Exception e) {
        // message type 2 is a reply, 3 an exception; 6 is an internal error
        byte msgType = 2;
        DirAPIService.createDirectory_result result = new DirAPIService.createDirectory_result();
        Object msg;
        // The declared CloudException travels inside the result struct as an ordinary reply, with
        // success left unset, so the client can rethrow it as a typed error.
        if (e instanceof CloudException) {
            result.ex = (CloudException)e;
            result.setExIsSet(true);
            msg = result;
        } else {
            msgType = 3;
            // Other failures become a generic internal error that carries only the exception's
            // message.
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
