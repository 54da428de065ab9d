package kd.fi.bd.service.voucher;

/**
 * Temporary voucher service; its name keys the temp voucher index queries.
 */
public class TempVoucherService {
}
