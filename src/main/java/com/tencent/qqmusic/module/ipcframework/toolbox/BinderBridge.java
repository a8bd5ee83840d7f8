package com.tencent.qqmusic.module.ipcframework.toolbox;

import com.tencent.qqmusic.module.ipcframework.core.IBridge;
import com.tencent.qqmusic.module.ipcframework.core.IPCData;
import com.tencent.qqmusic.module.ipcframework.exception.IPCException;
import com.tencent.qqmusic.module.ipcframework.exception.TransactionException;

/**
 * 适用于Binder传输，不做额外处理,直接丢给transactor
 *
 * Binder Bridge Implmentation
 *
 * pack and unpack return the data unchanged; transact passes it to the transactor.
 */
public class BinderBridge implements IBridge {

    /**
     * This is null until it is set. transact then fails with "No BinderTransactor Found."
     */
    protected ITransactor transactor;

    public BinderBridge() {}

    public BinderBridge(ITransactor transactor) {
        this.transactor = transactor;
    }

    /**
     * set binder transactor
     * @param transactor the transactor that performs the actual Binder transaction.
     */
    public void setTransactor(ITransactor transactor){
        this.transactor=transactor;
    }

    @Override
    public IPCData pack(IPCData send) throws IPCException {
        return send;
    }

    /**
     * transaction method for the binder platform.
     * @param send IPCData instance that delivered to the remote server method.
     * @return IPCData instance that come from to the remote server method.
     * @throws IPCException if no <code>transactor</code> got or other exceptions from the lower transaction layer.
     */
    @Override
    public IPCData transact(IPCData send) throws IPCException {
        // Every failure, including a missing transactor, is rethrown as TransactionException, so
        // callers see a single exception type.
        try {
            if (transactor == null) {
                throw new IPCException("No BinderTransactor Found.");
            }
            /**
             * one way call has no return value and just returns the sent IPCData with a SUCCESS code
             */
            if (send.isOneWay()) {
                transactor.oneWayTransact(send);
                return send.setCode(IPCData.Code.SUCCESS);
            }
            return transactor.transact(send);
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }

    @Override
    public IPCData unpack(IPCData response) throws IPCException {
        return response;
    }
}
