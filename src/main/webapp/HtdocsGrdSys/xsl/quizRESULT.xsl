<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Results of quiz <xsl:value-of select="/course/quiz/quizname"/> (<xsl:value-of select="/course/quiz/points"/> points)</h2>
<table border="1"><tr><th>Student</th><th>Grade</th></tr>
<xsl:for-each select="/course/quiz/results/student">
<tr><td><xsl:value-of select="concat(name/@lastname,', ',name/@firstname)"/></td><td><xsl:value-of select="grade"/></td></tr>
</xsl:for-each></table>
</body></html>
</xsl:template>
</xsl:stylesheet>
