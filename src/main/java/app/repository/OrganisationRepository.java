/*
 * Reads organisations as Network objects from the organisations table through LevelRepository.
 * Each value is parsed as one JSON object with Json, not JsonHelper. createDefault refuses to make
 * an empty organisation.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.LevelRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.Network;

public final class OrganisationRepository extends LevelRepository<Network> {
    public OrganisationRepository(Context context, OrganisationLevel level) {
        super(context, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected Network createDefault() {
        // sneakyThrow never returns, so the IllegalAccessException leaves this method as is even
        // though it is checked and undeclared. The throw keyword only satisfies the compiler.
        throw sneakyThrow(new IllegalAccessException("Never try to create an empty organisation"));
    }

    @Override
    protected String getTableName() {
        return "organisations";
    }

    @Override
    public Network fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Uses Json rather than the JsonHelper used by the other repositories.
        return new Network(Json.INSTANCE.parseObject(json));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the exception propagates with its own type and
        // no wrapper.
        throw (T) thrown;
    }
}
