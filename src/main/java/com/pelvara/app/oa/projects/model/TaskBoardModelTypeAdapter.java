/*
 * Converts TaskBoardModel to and from a JSON object with keys id, title, sequence, projectId and
 * tasks, handling the scalar fields directly and passing the task list to Gson's adapter for
 * List<TaskDetail>. Both adapters are looked up once in the constructor, so the Gson passed in
 * decides how each TaskDetail is written and read. A JSON null maps to a null model and a null
 * model to a JSON null.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * Hand-written Gson TypeAdapter for TaskBoardModel.
 */
public class TaskBoardModelTypeAdapter extends TypeAdapter<TaskBoardModel> {

    private final TypeAdapter<List<TaskDetail>> taskListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public TaskBoardModelTypeAdapter(Gson gson, TypeToken<TaskBoardModel> type) {
        // Builds the List<TaskDetail> type at runtime so Gson returns its collection adapter,
        // which uses its TaskDetail adapter for each element.
        taskListAdapter = (TypeAdapter<List<TaskDetail>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(
                null, List.class, TaskDetail.class)));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }


    @Override
    public void write(JsonWriter out, TaskBoardModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("id");
        longAdapter.write(out, value.id);
        // A null title and null tasks are left out rather than written as null; id, sequence and
        // projectId are always written, zero included.
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        out.name("sequence");
        out.value(value.sequence);
        out.name("projectId");
        longAdapter.write(out, value.projectId);
        if (value.tasks != null) {
            out.name("tasks");
            taskListAdapter.write(out, value.tasks);
        }
        out.endObject();
    }

    @Override
    public TaskBoardModel read(JsonReader in) throws IOException {
        TaskBoardModel taskBoardModel;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Fields absent or null in the JSON keep their defaults, so tasks stays an empty list
        // unless "tasks" holds an array.
        taskBoardModel = new TaskBoardModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A null value under any key, known or not, is consumed and skipped, so that field
            // keeps its constructor default.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    taskBoardModel.id = in.nextLong();
                    break;
                case "title":
                    taskBoardModel.title = in.nextString();
                    break;
                case "sequence":
                    // Read as a long and cast, so a value outside int range keeps only its low 32
                    // bits, e.g. 4294967297 becomes 1.
                    taskBoardModel.sequence = (int) in.nextLong();
                    break;
                case "projectId":
                    taskBoardModel.projectId = in.nextLong();
                    break;
                case "tasks":
                    taskBoardModel.tasks = taskListAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped so extra fields in the JSON do not fail the read.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return taskBoardModel;
    }
}
