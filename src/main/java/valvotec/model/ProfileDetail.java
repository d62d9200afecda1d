/*
 * Bundles the current user's Profile, the list of Profiles that user manages and a BussinessCard,
 * each returned exactly as stored.
 */
package valvotec.model;

import java.util.List;

public class ProfileDetail {

    private Profile currentUser;

    private List<Profile> managedUsers;
    private BussinessCard profile;

    public Profile getCurrentUser() {
        return currentUser;
    }

    public List<Profile> getManagedUsers() {
        return managedUsers;
    }

    public BussinessCard getProfile() {
        return profile;
    }

}
