package kd.fi.bd.indexing.constant;

public class CDCConstant {
    /**
     * Workers of the GL change pipe.
     */
    public static final int CDC_Service_Thread_Cnt_GL = 2;
    /**
     * Change records or vouchers handled in one batch of a text task.
     */
    public static final int CDC_Batch_Size = 1000;
}
