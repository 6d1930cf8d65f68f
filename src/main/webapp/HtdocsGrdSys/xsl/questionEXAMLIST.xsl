<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Questions of quiz <xsl:value-of select="/course/quiz/quizname"/></h2>
<table border="1"><tr><th>#</th><th>Title</th><th>Type</th><th>Points</th><th>Question</th></tr>
<xsl:for-each select="/course/quiz/question">
<tr><td><xsl:value-of select="qid"/></td><td><xsl:value-of select="qtitle"/></td><td><xsl:value-of select="type"/></td>
<td><xsl:value-of select="points"/></td><td><xsl:value-of select="qtext"/></td></tr>
</xsl:for-each></table></body></html>
</xsl:template>
</xsl:stylesheet>
