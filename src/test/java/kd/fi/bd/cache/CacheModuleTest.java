package kd.fi.bd.cache;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CacheModuleTest {

    @Test
    void codesFollowDeclaration() {
        assertEquals(0, CacheModule.book.getCode());
        assertEquals(10, CacheModule.accountType.getCode());
    }
}
