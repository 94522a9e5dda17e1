package app.vpn.support;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Thin stand-in: a JSON answer, com.google.gson.JsonElement, read and written unchanged by Gson. */
@JsonAdapter(JsonNode.Adapter.class)
public final class JsonNode {
    public final JsonElement element;

    public JsonNode(JsonElement element) {
        this.element = element;
    }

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
