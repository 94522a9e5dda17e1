package app.vpn.support;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Thin stand-in: a JSON answer, com.google.gson.JsonElement under the name the app's code uses.
 * Gson reads it from a response body and writes it back unchanged.
 */
@JsonAdapter(JsonNode.Adapter.class)
public final class JsonNode {
    public final JsonElement element;

    public JsonNode(JsonElement element) {
        this.element = element;
    }

    /** Reads and writes the element as it stands. */
    public static final class Adapter extends TypeAdapter<JsonNode> {
        @Override
        public void write(JsonWriter out, JsonNode node) throws IOException {
            new Gson().toJson(node.element, out);
        }

        @Override
        public JsonNode read(JsonReader in) throws IOException {
            return new JsonNode(JsonParser.parseReader(in));
        }
    }
}
