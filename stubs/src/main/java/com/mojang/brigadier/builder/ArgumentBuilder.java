// Stand-in for Brigadier's ArgumentBuilder: a node of the command tree, with its children and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    /** Adds a child; literal children stay ahead of argument children, and a literal merges into its namesake. */
    public T then(ArgumentBuilder<S, ?> argument) {
        if (argument instanceof LiteralArgumentBuilder<?> literal) {
            for (ArgumentBuilder<S, ?> existing : arguments) {
                if (existing instanceof LiteralArgumentBuilder<?> same && same.getLiteral().equals(literal.getLiteral())) {
                    argument.getArguments().forEach(existing::then);
                    if (argument.getCommand() != null) {
                        existing.executes(argument.getCommand());
                    }
                    return getThis();
                }
            }
            int firstArgument = 0;
            while (firstArgument < arguments.size() && arguments.get(firstArgument) instanceof LiteralArgumentBuilder) {
                firstArgument++;
            }
            arguments.add(firstArgument, argument);
        } else {
            arguments.add(argument);
        }
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** Reads this node's part of the command at the reader's cursor; false when it does not match. */
    public abstract boolean parse(StringReader reader, Map<String, Object> parsedArguments);

    protected abstract T getThis();
}
