/*
 * Read access to a chat message's id, text, time and user.
 */
package app.chat;

import io.aida.plato.models.User2;

import java.util.Date;

public interface Message2 {

     String getId();

     String getText();

     Date getCreatedAt();

     User2 getUser();

}
