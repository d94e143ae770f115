/*
 * Removes acute accents from Greek letters by substituting characters from two fixed maps, one for
 * each letter case. strip always applies accentsUpper and applies accentsLower only when
 * matchesCase is true. replaceCharacters performs the substitution one map key at a time and
 * leaves the first character of the string untouched.
 */
package com.ralsavia.reader.support

/**
 * Simple class used to strip out acutes from Greek characters
 */
class GreekAccentStripper {
    private val accentsUpper = mapOf(Character.valueOf('\u0386') to Character.valueOf('\u0391'), 
                                     Character.valueOf('\u0388') to Character.valueOf('\u0395'),
                                     Character.valueOf('\u0389') to Character.valueOf('\u0397'),
                                     Character.valueOf('\u038a') to Character.valueOf('\u0399'),
                                     Character.valueOf('\u038c') to Character.valueOf('\u039f'),
                                     Character.valueOf('\u038e') to Character.valueOf('\u03a5'),
                                     Character.valueOf('\u038f') to Character.valueOf('\u03a9'))

    private val accentsLower = mapOf(Character.valueOf('\u03ac') to Character.valueOf('\u03b1'),
                                     Character.valueOf('\u03ad') to Character.valueOf('\u03b5'),
                                     Character.valueOf('\u03ae') to Character.valueOf('\u03b7'),
                                     Character.valueOf('\u03af') to Character.valueOf('\u03b9'),
                                     Character.valueOf('\u03cc') to Character.valueOf('\u03bf'),
                                     Character.valueOf('\u03cd') to Character.valueOf('\u03c5'),
                                     Character.valueOf('\u03ce') to Character.valueOf('\u03c9'))

    fun strip(string: String, matchesCase: Boolean): String {
        var requiresStrip: String = string;
        // Empty input is returned as it is, because replaceCharacters reads index 0 and would fail
        // on an empty string.
        if (requiresStrip.length > 0) {
            requiresStrip = replaceCharacters(requiresStrip, accentsUpper);

            if (matchesCase) {
                requiresStrip = replaceCharacters(requiresStrip, accentsLower);
            }
        }
        
        return requiresStrip
    }

    private fun replaceCharacters(string: String, characters: Map<Char, Char>): String {
        var requiresReplace = string
        val keyIterator = characters.keys.iterator()

        // the first character is kept as it is
        while (keyIterator.hasNext()) {
            val character = keyIterator.next()
            // Each pass splits off the first character, replaces the current key in the rest and
            // re-attaches it, so a key at position 0 is never replaced; in a three-character
            // string whose first and last characters are both keys, only the last one changes.
            val currentChar = requiresReplace[0]
            // ignoreCase is false, so only the exact key character is matched.
            requiresReplace = requiresReplace.substring(1, requiresReplace.length).replace(character, characters.getValue(character), false)
            requiresReplace = currentChar.toString() + requiresReplace
        }
        
        return requiresReplace
    }
}
