/*
 * Gives typed references to the views of the tournament dialog layout, inflated from
 * R.layout.singletournamentdialog. inflate creates the tree and passes its root to bind. bind
 * checks each child ID in a fixed order and builds the binding only when all are present.
 * Otherwise it throws with the name of the first absent ID. Most fields come in parallel sets for
 * a final and two teams, each with player icons, names and winner icons. The root is exposed
 * twice, as getRoot() and as the public rootLayout field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class SingleTournamentDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView andText;

  /**
   * Typed as plain View, like finalTeamContainer, itemsContainer, semifinalAllTeamContainer and
   * tournamentInfo. Any view class under those IDs passes bind, and no cast can fail for them.
   */
  @NonNull
  public final View bottomBtnContainer;

  /**
   * Filled from R.id.cancle_singleTournament. The field name drops the underscore, so the lookup
   * in bind is where the layout ID must match.
   */
  @NonNull
  public final ImageView cancleSingleTournament;

  /**
   * The same object as rootView, not a separate child. bind sets it from the root itself, so both
   * names reach one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView entryValue;

  @NonNull
  public final View finalTeamContainer;

  @NonNull
  public final View itemsContainer;

  /**
   * Filled from R.id.joinTurnament. The field and the ID are spelled differently, so a change to
   * the ID must be made in bind.
   */
  @NonNull
  public final Button joinTournament;

  @NonNull
  public final TextView notificationSuggestion;

  /**
   * The player fields form three sets, suffixed Final, Team1 and Team2. Each set has an icon and a
   * name for player1 and player2. bind maps each one from an ID with underscores, for example
   * player1IconTeam1 from R.id.player1Icon_team1.
   */
  @NonNull
  public final ImageView player1IconFinal;

  @NonNull
  public final ImageView player1IconTeam1;

  @NonNull
  public final ImageView player1IconTeam2;

  @NonNull
  public final TextView player1NameFinal;

  @NonNull
  public final TextView player1NameTeam1;

  @NonNull
  public final TextView player1NameTeam2;

  @NonNull
  public final ImageView player2IconFinal;

  @NonNull
  public final ImageView player2IconTeam1;

  @NonNull
  public final ImageView player2IconTeam2;

  @NonNull
  public final TextView player2NameFinal;

  @NonNull
  public final TextView player2NameTeam1;

  @NonNull
  public final TextView player2NameTeam2;

  @NonNull
  public final TextView playersCount;

  @NonNull
  public final View semifinalAllTeamContainer;

  /**
   * Filled from R.id.semifinaltext, all lower case.
   */
  @NonNull
  public final TextView semifinalText;

  @NonNull
  public final TextView startTimerValue;

  @NonNull
  public final TextView teamAStatus;

  @NonNull
  public final TextView teamBStatus;

  @NonNull
  public final TextView teamFinalStatus;

  @NonNull
  public final View tournamentInfo;

  /**
   * Filled from R.id.tournamenthostedby, all lower case.
   */
  @NonNull
  public final TextView tournamentHostedBy;

  @NonNull
  public final Button unrestrictBtn;

  /**
   * The vs fields come from R.id.vs_team1, R.id.vs_team2 and R.id.vs_team_final.
   */
  @NonNull
  public final TextView vsTeam1;

  @NonNull
  public final TextView vsTeam2;

  @NonNull
  public final TextView vsTeamFinal;

  @NonNull
  public final TextView winValue;

  /**
   * The six winner icons follow the player scheme: two per set, final, team1 and team2, looked up
   * from IDs such as R.id.winnerIcon2_final.
   */
  @NonNull
  public final ImageView winnerIcon1Final;

  @NonNull
  public final ImageView winnerIcon1Team1;

  @NonNull
  public final ImageView winnerIcon1Team2;

  @NonNull
  public final ImageView winnerIcon2Final;

  @NonNull
  public final ImageView winnerIcon2Team1;

  @NonNull
  public final ImageView winnerIcon2Team2;

  /**
   * Private, so bind is the only caller. bind passes the root as both rootView and rootLayout.
   */
  private SingleTournamentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView andText, @NonNull View bottomBtnContainer,
      @NonNull ImageView cancleSingleTournament, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView entryValue, @NonNull View finalTeamContainer, @NonNull View itemsContainer,
      @NonNull Button joinTournament, @NonNull TextView notificationSuggestion,
      @NonNull ImageView player1IconFinal, @NonNull ImageView player1IconTeam1,
      @NonNull ImageView player1IconTeam2, @NonNull TextView player1NameFinal,
      @NonNull TextView player1NameTeam1, @NonNull TextView player1NameTeam2,
      @NonNull ImageView player2IconFinal, @NonNull ImageView player2IconTeam1,
      @NonNull ImageView player2IconTeam2, @NonNull TextView player2NameFinal,
      @NonNull TextView player2NameTeam1, @NonNull TextView player2NameTeam2,
      @NonNull TextView playersCount, @NonNull View semifinalAllTeamContainer,
      @NonNull TextView semifinalText, @NonNull TextView startTimerValue,
      @NonNull TextView teamAStatus, @NonNull TextView teamBStatus,
      @NonNull TextView teamFinalStatus, @NonNull View tournamentInfo,
      @NonNull TextView tournamentHostedBy, @NonNull Button unrestrictBtn,
      @NonNull TextView vsTeam1, @NonNull TextView vsTeam2, @NonNull TextView vsTeamFinal,
      @NonNull TextView winValue, @NonNull ImageView winnerIcon1Final,
      @NonNull ImageView winnerIcon1Team1, @NonNull ImageView winnerIcon1Team2,
      @NonNull ImageView winnerIcon2Final, @NonNull ImageView winnerIcon2Team1,
      @NonNull ImageView winnerIcon2Team2) {
    this.rootView = rootView;
    this.andText = andText;
    this.bottomBtnContainer = bottomBtnContainer;
    this.cancleSingleTournament = cancleSingleTournament;
    // Holds the same reference as rootView. Replacing one of them alone would make the two fields
    // disagree.
    this.rootLayout = rootLayout;
    this.entryValue = entryValue;
    this.finalTeamContainer = finalTeamContainer;
    this.itemsContainer = itemsContainer;
    this.joinTournament = joinTournament;
    this.notificationSuggestion = notificationSuggestion;
    this.player1IconFinal = player1IconFinal;
    this.player1IconTeam1 = player1IconTeam1;
    this.player1IconTeam2 = player1IconTeam2;
    this.player1NameFinal = player1NameFinal;
    this.player1NameTeam1 = player1NameTeam1;
    this.player1NameTeam2 = player1NameTeam2;
    this.player2IconFinal = player2IconFinal;
    this.player2IconTeam1 = player2IconTeam1;
    this.player2IconTeam2 = player2IconTeam2;
    this.player2NameFinal = player2NameFinal;
    this.player2NameTeam1 = player2NameTeam1;
    this.player2NameTeam2 = player2NameTeam2;
    this.playersCount = playersCount;
    this.semifinalAllTeamContainer = semifinalAllTeamContainer;
    this.semifinalText = semifinalText;
    this.startTimerValue = startTimerValue;
    this.teamAStatus = teamAStatus;
    this.teamBStatus = teamBStatus;
    this.teamFinalStatus = teamFinalStatus;
    this.tournamentInfo = tournamentInfo;
    this.tournamentHostedBy = tournamentHostedBy;
    this.unrestrictBtn = unrestrictBtn;
    this.vsTeam1 = vsTeam1;
    this.vsTeam2 = vsTeam2;
    this.vsTeamFinal = vsTeamFinal;
    this.winValue = winValue;
    this.winnerIcon1Final = winnerIcon1Final;
    this.winnerIcon1Team1 = winnerIcon1Team1;
    this.winnerIcon1Team2 = winnerIcon1Team2;
    this.winnerIcon2Final = winnerIcon2Final;
    this.winnerIcon2Team1 = winnerIcon2Team1;
    this.winnerIcon2Team2 = winnerIcon2Team2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view given to bind, which for inflate is the freshly inflated root, whether or
    // not it was added to a parent.
    return rootView;
  }

  @NonNull
  public static SingleTournamentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the root itself is returned. parent still supplies its
    // LayoutParams, and the root is added by hand below. attachToParent true with a null parent
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.singletournamentdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleTournamentDialogBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    // id tracks the lookup in progress. After a break, it holds the ID of the first view found
    // missing, in the order written below.
    missingId: {
      id = R.id.andText;
      // A view found under this ID but of another class fails the cast with ClassCastException
      // rather than the missing-view message. This holds for every typed lookup that follows.
      TextView andText = (TextView) ViewBindings.findChildViewById(rootView, R.id.andText);
      if (andText == null) {
        break missingId;
      }

      id = R.id.bottomBtnContainer;
      View bottomBtnContainer = ViewBindings.findChildViewById(rootView, R.id.bottomBtnContainer);
      if (bottomBtnContainer == null) {
        break missingId;
      }

      id = R.id.cancle_singleTournament;
      ImageView cancleSingleTournament = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cancle_singleTournament);
      if (cancleSingleTournament == null) {
        break missingId;
      }

      // Not a lookup, so id is not updated and nothing can be missing. A root that is not a
      // ConstraintLayout throws ClassCastException here, but only after the three lookups above
      // succeed.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.entryValue;
      TextView entryValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.entryValue);
      if (entryValue == null) {
        break missingId;
      }

      id = R.id.finalTeamContainer;
      View finalTeamContainer = ViewBindings.findChildViewById(rootView, R.id.finalTeamContainer);
      if (finalTeamContainer == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      View itemsContainer = ViewBindings.findChildViewById(rootView, R.id.itemsContainer);
      if (itemsContainer == null) {
        break missingId;
      }

      // The local keeps the layout's spelling and is passed positionally into the joinTournament
      // parameter.
      id = R.id.joinTurnament;
      Button joinTurnament = (Button) ViewBindings.findChildViewById(rootView, R.id.joinTurnament);
      if (joinTurnament == null) {
        break missingId;
      }

      id = R.id.notificationSuggestion;
      TextView notificationSuggestion = (TextView) ViewBindings.findChildViewById(rootView, R.id.notificationSuggestion);
      if (notificationSuggestion == null) {
        break missingId;
      }

      // Icons for final, team1 and team2 are checked before the names, then the same order for
      // player2. If several are absent, the first in this order is the one reported.
      id = R.id.player1Icon_final;
      ImageView player1IconFinal = (ImageView) ViewBindings.findChildViewById(rootView, R.id.player1Icon_final);
      if (player1IconFinal == null) {
        break missingId;
      }

      id = R.id.player1Icon_team1;
      ImageView player1IconTeam1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.player1Icon_team1);
      if (player1IconTeam1 == null) {
        break missingId;
      }

      id = R.id.player1Icon_team2;
      ImageView player1IconTeam2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.player1Icon_team2);
      if (player1IconTeam2 == null) {
        break missingId;
      }

      id = R.id.player1Name_final;
      TextView player1NameFinal = (TextView) ViewBindings.findChildViewById(rootView, R.id.player1Name_final);
      if (player1NameFinal == null) {
        break missingId;
      }

      id = R.id.player1Name_team1;
      TextView player1NameTeam1 = (TextView) ViewBindings.findChildViewById(rootView, R.id.player1Name_team1);
      if (player1NameTeam1 == null) {
        break missingId;
      }

      id = R.id.player1Name_team2;
      TextView player1NameTeam2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.player1Name_team2);
      if (player1NameTeam2 == null) {
        break missingId;
      }

      id = R.id.player2Icon_final;
      ImageView player2IconFinal = (ImageView) ViewBindings.findChildViewById(rootView, R.id.player2Icon_final);
      if (player2IconFinal == null) {
        break missingId;
      }

      id = R.id.player2Icon_team1;
      ImageView player2IconTeam1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.player2Icon_team1);
      if (player2IconTeam1 == null) {
        break missingId;
      }

      id = R.id.player2Icon_team2;
      ImageView player2IconTeam2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.player2Icon_team2);
      if (player2IconTeam2 == null) {
        break missingId;
      }

      id = R.id.player2Name_final;
      TextView player2NameFinal = (TextView) ViewBindings.findChildViewById(rootView, R.id.player2Name_final);
      if (player2NameFinal == null) {
        break missingId;
      }

      id = R.id.player2Name_team1;
      TextView player2NameTeam1 = (TextView) ViewBindings.findChildViewById(rootView, R.id.player2Name_team1);
      if (player2NameTeam1 == null) {
        break missingId;
      }

      id = R.id.player2Name_team2;
      TextView player2NameTeam2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.player2Name_team2);
      if (player2NameTeam2 == null) {
        break missingId;
      }

      id = R.id.playersCount;
      TextView playersCount = (TextView) ViewBindings.findChildViewById(rootView, R.id.playersCount);
      if (playersCount == null) {
        break missingId;
      }

      id = R.id.semifinalAllTeamContainer;
      View semifinalAllTeamContainer = ViewBindings.findChildViewById(rootView, R.id.semifinalAllTeamContainer);
      if (semifinalAllTeamContainer == null) {
        break missingId;
      }

      // The local semifinaltext becomes the semifinalText field through its position in the
      // constructor call.
      id = R.id.semifinaltext;
      TextView semifinaltext = (TextView) ViewBindings.findChildViewById(rootView, R.id.semifinaltext);
      if (semifinaltext == null) {
        break missingId;
      }

      id = R.id.startTimerValue;
      TextView startTimerValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.startTimerValue);
      if (startTimerValue == null) {
        break missingId;
      }

      id = R.id.teamAStatus;
      TextView teamAStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.teamAStatus);
      if (teamAStatus == null) {
        break missingId;
      }

      id = R.id.teamBStatus;
      TextView teamBStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.teamBStatus);
      if (teamBStatus == null) {
        break missingId;
      }

      id = R.id.teamFinalStatus;
      TextView teamFinalStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.teamFinalStatus);
      if (teamFinalStatus == null) {
        break missingId;
      }

      id = R.id.tournamentInfo;
      View tournamentInfo = ViewBindings.findChildViewById(rootView, R.id.tournamentInfo);
      if (tournamentInfo == null) {
        break missingId;
      }

      // The local tournamenthostedby becomes tournamentHostedBy by position.
      id = R.id.tournamenthostedby;
      TextView tournamenthostedby = (TextView) ViewBindings.findChildViewById(rootView, R.id.tournamenthostedby);
      if (tournamenthostedby == null) {
        break missingId;
      }

      id = R.id.unrestrictBtn;
      Button unrestrictBtn = (Button) ViewBindings.findChildViewById(rootView, R.id.unrestrictBtn);
      if (unrestrictBtn == null) {
        break missingId;
      }

      id = R.id.vs_team1;
      TextView vsTeam1 = (TextView) ViewBindings.findChildViewById(rootView, R.id.vs_team1);
      if (vsTeam1 == null) {
        break missingId;
      }

      id = R.id.vs_team2;
      TextView vsTeam2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.vs_team2);
      if (vsTeam2 == null) {
        break missingId;
      }

      id = R.id.vs_team_final;
      TextView vsTeamFinal = (TextView) ViewBindings.findChildViewById(rootView, R.id.vs_team_final);
      if (vsTeamFinal == null) {
        break missingId;
      }

      id = R.id.winValue;
      TextView winValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.winValue);
      if (winValue == null) {
        break missingId;
      }

      // The winner icons are checked last, icon1 for final, team1 and team2, then icon2 the same
      // way.
      id = R.id.winnerIcon1_final;
      ImageView winnerIcon1Final = (ImageView) ViewBindings.findChildViewById(rootView, R.id.winnerIcon1_final);
      if (winnerIcon1Final == null) {
        break missingId;
      }

      id = R.id.winnerIcon1_team1;
      ImageView winnerIcon1Team1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.winnerIcon1_team1);
      if (winnerIcon1Team1 == null) {
        break missingId;
      }

      id = R.id.winnerIcon1_team2;
      ImageView winnerIcon1Team2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.winnerIcon1_team2);
      if (winnerIcon1Team2 == null) {
        break missingId;
      }

      id = R.id.winnerIcon2_final;
      ImageView winnerIcon2Final = (ImageView) ViewBindings.findChildViewById(rootView, R.id.winnerIcon2_final);
      if (winnerIcon2Final == null) {
        break missingId;
      }

      id = R.id.winnerIcon2_team1;
      ImageView winnerIcon2Team1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.winnerIcon2_team1);
      if (winnerIcon2Team1 == null) {
        break missingId;
      }

      id = R.id.winnerIcon2_team2;
      ImageView winnerIcon2Team2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.winnerIcon2_team2);
      if (winnerIcon2Team2 == null) {
        break missingId;
      }

      // Arguments are matched only by position. Swapping two of the same type, such as two
      // TextViews, still compiles but binds each field to the wrong view, so this order must track
      // the constructor's. The root is cast again here, giving the same object already held in
      // rootLayout.
      return new SingleTournamentDialogBinding((ConstraintLayout) rootView, andText,
          bottomBtnContainer, cancleSingleTournament, rootLayout, entryValue, finalTeamContainer,
          itemsContainer, joinTurnament, notificationSuggestion, player1IconFinal,
          player1IconTeam1, player1IconTeam2, player1NameFinal, player1NameTeam1, player1NameTeam2,
          player2IconFinal, player2IconTeam1, player2IconTeam2, player2NameFinal, player2NameTeam1,
          player2NameTeam2, playersCount, semifinalAllTeamContainer, semifinaltext, startTimerValue,
          teamAStatus, teamBStatus, teamFinalStatus, tournamentInfo, tournamenthostedby,
          unrestrictBtn, vsTeam1, vsTeam2, vsTeamFinal, winValue, winnerIcon1Final,
          winnerIcon1Team1, winnerIcon1Team2, winnerIcon2Final, winnerIcon2Team1, winnerIcon2Team2);
    }
    // Reached only through a break. Example: if every lookup up to playersCount succeeds but
    // semifinalAllTeamContainer is absent, id equals R.id.semifinalAllTeamContainer. The message
    // then ends with a name of the form package:id/semifinalAllTeamContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
