/*
 * Receives DranenexGameSetup's createDranenex outcome: a created game, or onGameReady after an
 * error.
 */
package app.dranenex.lobby;

import io.aida.plato.models.Game;

public interface GameSetupListener {
    void onGameCreated(Game game);

    void onGameReady();
}
