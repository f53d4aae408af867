package app.repository;

import android.content.Context;

import io.aida.plato.models.Account;

/** The organiser (author) accounts store under the name the ticketing code uses: hands on to AuthorRepository. */
public final class AuthorStore {
    private final AuthorRepository authors;

    public AuthorStore(Context context) {
        this.authors = new AuthorRepository(context);
    }

    public Account save(String userJson) {
        return authors.save(userJson);
    }

    public Account findById(String authorId) {
        return authors.findById(authorId);
    }
}
