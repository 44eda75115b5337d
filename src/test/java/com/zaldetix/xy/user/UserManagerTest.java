package com.zaldetix.xy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetix.xy.user.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login is the user info that a login answer writes through UserInfoProvider: UserManager
 * reads it back (as a Parcel) until a logout writes an empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UserInfoProvider.class, UserInfoProvider.class.getName());
    }

    @Test
    public void writtenUserInfoIsTheLoginUntilLogout() {
        UserManager manager = UserManager.getInstance();
        manager.writeUserInfo("{\"userinfo\":{\"id\":42,\"name\":\"老王\",\"phone\":\"13800000001\","
                + "\"spexpert\":true,\"tdrole\":1,\"province\":\"山东\",\"city\":\"寿光\",\"district\":\"\"}}");

        UserModel user = manager.getUserModel();
        assertTrue(manager.hasShop());
        assertEquals(42, user.userId);
        assertEquals("老王", user.userName);
        assertTrue(user.vipUser);
        assertTrue(user.isTdRoleOne());
        assertEquals("山东寿光", user.getAddressText());
        assertFalse(manager.isNameEmpty());

        manager.writeUserInfo("");

        assertFalse(manager.hasShop());
        assertEquals(0, manager.getUserModel().userId);
        assertEquals("未填写", manager.getUserModel().getAddressText());
    }
}
