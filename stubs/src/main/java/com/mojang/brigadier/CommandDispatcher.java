// Stand-in for Brigadier's CommandDispatcher: a tree of literals and arguments, parsed and run.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Merges the literal's tree into the root: a literal already there takes the new children. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Parses the whole input (a literal child is tried before an argument child) and runs its command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), arguments);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (!child.parse(reader, parsed)) {
                continue;
            }
            Command<S> command = null;
            if (!reader.canRead()) {
                command = child.getCommand();
            } else if (reader.peek() == ' ') {
                reader.skip();
                command = parse(child, reader, parsed);
            }
            if (command != null) {
                arguments.putAll(parsed);
                return command;
            }
        }
        return null;
    }
}
