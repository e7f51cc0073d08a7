// Stand-in for Brigadier's StringReader: a cursor over the command line, read by the argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** A word of letters, digits and {@code _ - . +}, or a double-quoted phrase with \" and \\ escapes. */
    public String readString() throws CommandSyntaxException {
        // An empty unquoted word throws here, unlike Brigadier, which returns an empty string;
        // Brigadier also accepts single quotes and rejects escapes other than backslash and the
        // closing quote, where this stub accepts any.
        if (!canRead() || peek() != '"') {
            int start = cursor;
            while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) {
                cursor++;
            }
            if (start == cursor) {
                throw new CommandSyntaxException("Expected a string at position " + cursor);
            }
            return string.substring(start, cursor);
        }
        skip();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') {
                return result.toString();
            }
            if (c == '\\' && canRead()) {
                c = string.charAt(cursor++);
            }
            result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string at position " + cursor);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        String word = readWord();
        if (word.equals("true") || word.equals("false")) {
            return Boolean.parseBoolean(word);
        }
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + word + "'");
    }
}
