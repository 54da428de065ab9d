package kd.fi.bd.accountmap.exception;

/**
 * Thrown when an account book has no account mapping (financial account to budget account).
 */
public class AccountMappingNotFoundException extends Exception {
    public AccountMappingNotFoundException(String message) {
        super(message);
    }
}
