/*
 * Hands out the two ViewModel instances passed to its constructor instead of creating new ones, so
 * every create call for a class returns the same object.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final MatchViewModel matchViewModel;

    private final ProfileViewModel profileViewModel;

    public ViewModelFactory(MatchViewModel matchViewModel, ProfileViewModel profileViewModel) {
        this.matchViewModel = matchViewModel;
        this.profileViewModel = profileViewModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype, so a request for ViewModel itself matches
        // MatchViewModel because it is tested first.
        if (modelClass.isAssignableFrom(MatchViewModel.class)) {
            return (T) matchViewModel;
        } else if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
            return (T) profileViewModel;
        }
        // Any class not assignable from either stored model ends here with an exception.
        throw new IllegalArgumentException("unknown viewmodel");
    }
}
